/*
 * Drives two payment flows and reports successful ones to AdAction. startPay parses the order
 * JSON, stores amount, server, role, order id and platform key in static fields, initialises the
 * iPay SDK once, then starts payment. The shared callback later reads those fields, checks the
 * signature and notifies _listener. startAliPay runs an Alipay payment on its own looper thread
 * and reports the outcome by toast, reusing the order id stored by the last startPay.
 */
package com.dorrivan.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.pay.channel.alipay.PayResult;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DybPayUtils {

	
		
	/**
	 * Must be set before an iPay result arrives; the callback calls it without a null check.
	 */
	protected static DybSdkPayListener _listener = null;
	
	private static ApplicationInfo appInfo;
	private static String ipayData;
	private static String _platpkey = null;
	private static int rmb ;
	private static String mServerId;
	private static String mRole;
	private static String  mOrderId;
	private static Activity _activity = null;
	/**
	 * -1 means not yet initialised; 1 is portrait and 0 landscape.
	 */
	private static int _screenType = -1;
	
	protected static void init(Activity activity, String appID) {
		// A failed metadata lookup leaves _screenType at -1, so init is retried on the next
		// payment.
		if (_screenType == -1)
		{
			try {
				PackageManager pm = activity.getPackageManager();
				appInfo = pm.getApplicationInfo(activity.getPackageName(),
						PackageManager.GET_META_DATA);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					// Portrait only when DYB_SDK_IAPPPAY_SCREEN equals PORTRAIT; a missing value
					// falls back to landscape.
					if (appInfo.metaData.getString("DYB_SDK_IAPPPAY_SCREEN", "") // 设置横竖屏
									.compareTo("PORTRAIT") == 0)
					{
						// 竖屏
						_screenType = 1;
					} else {
						// 横屏
						_screenType = 0;
					}
				} else {
					_screenType = 1;
				}
				// Uses the stored _activity, which startPay sets just before calling init.
				IAppPay.init(_activity, _screenType, appID);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	protected static void startPay(Activity activity, String jsonString, int _rmb,String serverId,String role,String orderId) {
		JSONObject jsonObj;
		try {

			jsonObj = new JSONObject(jsonString);
			 
			ipayData = jsonString;
			String transID = jsonObj.optString("trans_id");
			String appID = jsonObj.optString("app_id");

			rmb = _rmb;
			mServerId = serverId;
			mRole = role;
			mOrderId = orderId;

			_platpkey = jsonObj.optString("platpkey");

			_activity = activity;
		
			init(activity, appID);
		
			// The SDK receives only transid and appid, e.g. trans_id T1 and app_id A1 give
			// transid=T1&appid=A1.
			IAppPay.startPay(activity,"transid="+transID+"&appid="+appID, iPayResultCallback);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static IPayResultCallback iPayResultCallback = new IPayResultCallback() {
		@Override
		public void onPayResult(int resultCode, String signvalue, String resultInfo) {
			switch (resultCode) {
			case 0:
				// Code 0 alone is not enough: the signature must verify against platpkey before
				// success is reported.
				boolean payState = IAppPayOrderUtils.checkPayResult(signvalue, _platpkey);
				if (payState) {
					Toast.makeText(_activity, "支付成功", Toast.LENGTH_LONG).show();
					AdAction.onFeedbackPay(_activity,String.valueOf(rmb), AdAction.I_PAY,mServerId,mRole,mOrderId);
					_listener.onSuccess();
				} else {
					// Failure codes are offset by 10000, so code 0 with a bad signature reaches
					// the listener as 10000.
					_listener.onFailed(resultCode + 10000, resultInfo);
				}
				break;
			default:
				_listener.onFailed(resultCode + 10000, resultInfo);
				break;
			}
		}
	};

	public static void startAliPay(final Activity activity, String data ,final int _rmb, final String serverId, final String roleId) {
		final String transId;
		try {
			JSONObject jsonObj = new JSONObject(data);
			transId = jsonObj.getString("trans_id");
			final Runnable aliPayRunnable = new Runnable() {
				@Override
				public void run() {
					// The worker thread needs its own Looper so the Handler below can be created
					// and toasts shown from it.
					Looper.prepare();
					PayTask alipay = new PayTask(activity);
					Map<String, String> result = alipay.payV2(transId, true);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					// Bound to this worker thread's looper, so handleMessage runs there once
					// Looper.loop starts.
					Handler mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							PayResult payResult = new PayResult((Map<String, String>) msg.obj);
							Log.d("startAliPay","payResult:"+payResult.toString());
							String resultStatus = payResult.getResultStatus();
							// 判断resultStatus 为“9000”则代表支付成功
							if (TextUtils.equals(resultStatus, "9000")) {
								// The order id comes from the static field set by the last
								// startPay call, not from this method's arguments.
								AdAction.onFeedbackPay(activity,String.valueOf(_rmb), AdAction.ALI_PAY,serverId,roleId,mOrderId);
								Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
							} else if (TextUtils.equals(resultStatus, "6001")) {
								Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
							}

						}
					};
					mHandler.sendMessage(msg);
					Looper.loop();
				}
			};
			Thread payThread = new Thread(aliPayRunnable);
			payThread.start();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
