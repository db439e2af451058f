/*
 * Reports account registration, login and payments to both the ReYunGame and TrackingIO SDKs. The
 * track methods and lifecycle hooks post their SDK calls to the main thread through PluginWrapper.
 * logEvent with parameters maps the game's event names onto the same calls on the caller's own
 * thread. initReyun sets up both SDKs once per instance with keys from a JSON object. onStop and
 * onResume together restart the ReYunGame heartbeat when the app returns from the background.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.reyun.sdk.ReYunGame;
import com.reyun.sdk.TrackingIO;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReyun implements InterfaceAnalytics {
	
	Context mContext;
	AnalyticsReyun mAdapter;
	
	private boolean mIsInited = false;
	
	public AnalyticsReyun(Context context) {
		mContext = context;
		mAdapter = this;
	}
	
	/**
	 * isActive starts true, so the heartbeat restarts only after onStop has seen the app leave the
	 * foreground.
	 */
	public void onResume() {
		// 启动心跳包 
		if(!isActive){
			ReYunGame.startHeartBeat(mContext);
			isActive = true;
		}
	}
	
	boolean isActive = true;
	
	/**
	 * Clears isActive only when ReYunGame reports the app is not in the foreground, so a stop
	 * while it is still in front leaves the heartbeat state unchanged.
	 */
	public void onStop(){
		if(!ReYunGame.isAppOnForeground()){
			isActive = false;
		}
	}
	
	public void onDestroy(){
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ReYunGame.exitSdk();
			}
		});
	}
	
	public void initReyun(final JSONObject params){
		// As with the other once-only init, the flag is set before the work is posted, so repeated
		// calls are dropped at once.
		if(true != mIsInited){
			mIsInited = true;
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Both SDKs get the same channel value. A missing key throws
						// JSONException, which is only printed, and because the flag is already
						// set a later initReyun call will not retry.
						ReYunGame.initWithKeyAndChannelId(mContext, params.getString("gameKey"), params.getString("channel"));
						TrackingIO.initWithKeyAndChannelId(mContext, params.getString("trackKey"), params.getString("channel"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	public void trackRegister(final String accountId){
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// ReYunGame gets fixed placeholder values for its profile fields, while TrackingIO
				// only needs the account ID.
				ReYunGame.setRegisterWithAccountID(accountId, "registerd", ReYunGame.Gender.O, "0", "0", "");
				TrackingIO.setRegisterWithAccountID(accountId);
				Log.d("Reyun", "register account "+accountId);
			}
		});
	}
	
	public void trackLogin(final String accountId){
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ReYunGame.setLoginWithAccountID(accountId, 0, "0", "", ReYunGame.Gender.O, "0");
				TrackingIO.setLoginSuccessBusiness(accountId);
				Log.d("Reyun", "login account "+accountId);
			}
		});
	}
	
	public String getDeviceId(){
		// ReYunGame is asked for the device ID twice, once for the log line and once for the
		// return value.
		Log.d("Reyun", "getDeviceId "+ ReYunGame.getDeviceId());
		return ReYunGame.getDeviceId();
	}
	
	public String getIdentifierId(){
		// Falls back to "unknown" when no Android ID is returned.
		String DeviceID = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(null == DeviceID){
			DeviceID = "unknown";
		}
		return DeviceID;
	}
	
	public void trackPayment(final String transactionId, final String paymentType, final String currencyType, final float currencyAmount){
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// ReYunGame receives zeros and an empty string for its extra payment fields, and
				// TrackingIO receives just the four given values.
				ReYunGame.setPayment(transactionId, paymentType, currencyType, currencyAmount, 0, "", 0, 0);
				TrackingIO.setPayment(transactionId, paymentType, currencyType, currencyAmount);
			}
		});
	}
	
	@Override
	public void startSession(String appKey) {
		// none
	}

	@Override
	public void stopSession() {
		// none
	}

	@Override
	public void setSessionContinueMillis(int millis) {
		// none
	}

	@Override
	public void setCaptureUncaughtException(boolean enabled) {
		// none
	}

	@Override
	public void setDebugMode(boolean debug) {
	}

	@Override
	public void logError(String errorId, String message) {
	}

	@Override
	public void logEvent(String eventId) {
	}

	@Override
	public void logEvent(String eventId, Hashtable<String, String> paramMap) {
		// eventId must be non-null. Names other than register, login and pay are ignored.
		if(eventId.equals("register")){
			TrackingIO.setRegisterWithAccountID(paramMap.get("account"));
			ReYunGame.setRegisterWithAccountID(paramMap.get("account"), "registerd", ReYunGame.Gender.O, "0", paramMap.get("serverId"), paramMap.get("roleName"));
		} else if (eventId.equals("login")) {
			TrackingIO.setLoginSuccessBusiness(paramMap.get("account"));
			// level must be a decimal integer string, and a missing or non-numeric value makes
			// parseInt throw out of logEvent.
			ReYunGame.setLoginWithAccountID(paramMap.get("account"), Integer.parseInt(paramMap.get("level")), paramMap.get("serverId"), paramMap.get("roleName"), ReYunGame.Gender.O, "0");
		} else if (eventId.equals("pay")) {
			// TrackingIO is called before the ReYunGame extras are parsed. So if
			// virtualCoinAmount, iapAmount or level is missing or not numeric, TrackingIO has
			// already recorded the payment when the exception is thrown. For example,
			// currencyAmount "6.0" becomes 6.0f.
			TrackingIO.setPayment(paramMap.get("transactionId"), paramMap.get("paymentType"), paramMap.get("currentType"), Float.parseFloat(paramMap.get("currencyAmount")));
			ReYunGame.setPayment(paramMap.get("transactionId"), paramMap.get("paymentType"), paramMap.get("currentType"), Float.parseFloat(paramMap.get("currencyAmount")), Float.parseFloat(paramMap.get("virtualCoinAmount")), paramMap.get("iapName"), Integer.parseInt(paramMap.get("iapAmount")), Integer.parseInt(paramMap.get("level")));
		}
	}

	@Override
	public void logTimedEventBegin(String eventId) {
	}

	@Override
	public void logTimedEventEnd(String eventId) {
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}

}
