package com.dorrivan.gamecenter.sdk.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

/**
 * Schedule a countdown until a time in the future, with
 * notifications of time intervals.
 */
public abstract class MyCountDownTimer {
	private static final int MSG = 1;
	/**
	 * The interval in millis that the user receives callbacks
	 */
	private final long mCountdownInterval;
	/**
	 * Duration of the countdown in millis.
	 */
	private final long mMillisInFuture;
	/**
	 * boolean representing if the timer was cancelled
	 */
	private boolean mCancelled = false;
	/**
	 * millis after boot will stop
	 */
	private long mStopTimeInFuture;

	/**
	 * @param millisInFuture    The duration of the countdown in millis.
	 * @param countDownInterval The interval along the way to receive
	 *                          onTick(long) callbacks.
	 */
	public MyCountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	/**
	 * Cancel the countdown.
	 */
	public final synchronized void cancel() {
		mCancelled = true;
		mHandler.removeMessages(MSG);
	}

	/**
	 * Start the countdown.
	 */
	public final synchronized MyCountDownTimer start() {
		mCancelled = false;
		if (mMillisInFuture <= 0) {
			onFinish();
		} else {
			// The deadline uses elapsedRealtime, so wall-clock changes do not shift it; the first
			// tick is delivered at once.
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
			mHandler.sendMessage(mHandler.obtainMessage(MSG));
		}
		return this;
	}


	/**
	 * Callback fired on regular interval.
	 *
	 * @param millisUntilFinished The amount of time until finished.
	 */
	public abstract void onTick(long millisUntilFinished);

	/**
	 * Callback fired when the time is up.
	 */
	public abstract void onFinish();


	/**
	 * The handler is created on the thread that constructs the timer, which therefore needs a
	 * Looper; callbacks run on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			synchronized (MyCountDownTimer.this) {
				if (mCancelled) {
					return;
				}

				final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
				Log.d("MyCountDownTimer", "millisLeft = " + millisLeft);
				if (millisLeft <= 0) {
					onFinish();
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// take into account user's onTick taking time to execute
					long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

					// special case: user's onTick took more than interval to
					// complete, skip to next interval
					while (delay < 0) delay += mCountdownInterval;

					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}
