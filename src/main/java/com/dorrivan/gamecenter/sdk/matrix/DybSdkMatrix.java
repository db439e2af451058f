/*
 * Static entry point through which a game initializes the SDK, logs in, pays, handles a payment
 * return and exits. init reads the app's manifest meta-data and a device id into the DybCommonInfo
 * singleton, sets up the utility classes for the chosen debug mode, and sends activation feedback
 * after an IP lookup. executeLogin and executeExit need init to have stored an activity, and
 * executePay needs a user stored by onUserLoginSuccess, which also notifies the game's login
 * listener. All state lives in static fields, and login, pay and exit share one throttle
 * timestamp.
 */
package com.dorrivan.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.action.UserAction;
import com.dorrivan.gamecenter.sdk.action.UserActionListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkExitListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkUserListener;
import com.dorrivan.gamecenter.sdk.newdlg.NewUserLoginDlg;
import com.dorrivan.gamecenter.sdk.newdlg.SignInDlg;
import com.dorrivan.gamecenter.sdk.newdlg.UserSwitchLoginDlg;
import com.dorrivan.gamecenter.sdk.pay.AdAction;
import com.dorrivan.gamecenter.sdk.pay.DybAdUtils;
import com.dorrivan.gamecenter.sdk.pay.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.payment.DybPayInstance;
import com.dorrivan.gamecenter.sdk.userdlg.UserExitGameDlg;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.FloatWindowManager;
import com.dorrivan.gamecenter.sdk.utils.FragmentManagerDlgUtils;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;
import com.dorrivan.gamecenter.sdk.utils.USerUtil;

import java.util.TreeMap;

public class DybSdkMatrix {
	
	/**
	 * Minimum gap, in the units of DataUtil.getTimeNow, between any two of the throttled calls
	 * executeLogin, executePay and executeExit.
	 */
	private static final long REQUEST_INTERVAL = 2000; // request interval
	/**
	 * Doubles as the initialized flag: executeLogin and executeExit return early while it is null,
	 * and destroy resets it.
	 */
	private static Activity 	_activity = null;
	private static DybSdkUserListener _userListener = null;
	/**
	 * Set only by onUserLoginSuccess. executePay refuses to run while it is null and takes the
	 * user name from it.
	 */
	private static DybUserInfo 	_userInfo = null;

	/**
	 * Remembered from the last executePay, so a payment confirmed later in onStart is reported
	 * with the same server and role.
	 */
	private static String mServerId;
	private static String mRole;

	// Logging in
	public static final int DIALOG_LOGIN = 1;					// Login dialog
	
	// Get activity reference
	public static Activity getActivty() {
		return _activity;
	}
	/**
	 * Clears only the activity, so later login and exit calls return as though init had not run;
	 * the user info and listener are kept.
	 */
	public static void destroy(){
		_activity = null;
	}
	
	/**
	 * Shared by every throttled call, so a call within REQUEST_INTERVAL of any earlier one is
	 * dropped silently, even when it is a different kind. For example, a pay call 500 units after
	 * a login call does nothing.
	 */
	private static long time_last = 0;

	/**
	 * SDK initialization
	 * 
	 * @param activity current Activity object
	 * @param DebugMode 0为正式模式，1为debug模式，2为本地测试模式
	 */
	public static void init(final Activity activity, final int DebugMode) {
		
		if (activity == null) {
			return;
		}
		if (_activity != null) {
			_activity = activity;
		}
		
		// initSetInfo stores the activity only on success, and that stored activity is what lets
		// executeLogin and executeExit proceed later.
		if(!initSetInfo(activity)){
			SdkUtil.tip(activity, "SDK初始化：AndroidManifest 配置错误");
			return;
		}

		// Mode 2 shows a long toast, mode 1 only logs, and mode 0 stays silent; the mode is also
		// passed on to SdkHttpTask and SdkUtil.
		if(DebugMode == 2) { // local test
			Toast.makeText(activity, "当前是测试模式，发布请切换为正式模式", Toast.LENGTH_LONG).show();
		}else if(DebugMode == 1){
			Log.d("Matrix", "当前debugMode模式为1，发布请切换为0");
		}
		
		DataUtil.init();
		ParseUtil.init();
		
		SdkHttpTask.initWebHttps(DebugMode);
		SdkUtil.init(DebugMode);

		UserExitGameDlg.initConfInfo();
        // Activation feedback is sent whether or not the lookup succeeds. Only on success is the
        // result, cast to String, saved as the IP first.
        UserAction.onQueryIpAddr(new UserActionListener() {
            @Override
            public void onSuccess(Object o) {
                USerUtil.saveIp(activity, (String) o);

                AdAction.onFeedbackActive(activity,DybCommonInfo.getCommonInfo().getAdGameId(),DybCommonInfo.getCommonInfo().getAdAppKey());
            }

            @Override
            public void onFailed(Object o) {
                AdAction.onFeedbackActive(activity,DybCommonInfo.getCommonInfo().getAdGameId(),DybCommonInfo.getCommonInfo().getAdAppKey());
            }
        });
	}

	/**
	 * SDK execute onStart
	 */
	public static void onStart(DybSdkPayListener payListener) {
		Log.d("DybSdkMatrix", "onStart");
		Uri data;
		// Any exception, such as a NullPointerException when the launching intent has no data uri,
		// is only printed, and neither listener callback runs.
		try {
			data = getActivty().getIntent().getData();
			Log.d("DybSdkMatrix", "uri=" + data.toString());

			String order_id 		= data.getQueryParameter("order_id");
			String order_amount 	= data.getQueryParameter("order_amount");
			String time 			= data.getQueryParameter("time");
			String sign 			= data.getQueryParameter("sign");
			String status 			= data.getQueryParameter("status");
			String info 			= data.getQueryParameter("info");

			// TreeMap keeps the keys sorted, so signKeySort receives info, order_amount, order_id,
			// status and time in that order; the incoming sign parameter is left out.
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("status", status);
			params.put("order_id", order_id);
			params.put("order_amount", order_amount);
			params.put("time", time);
			params.put("info", info);

			String signNew = SdkUtil.signKeySort(params);
			// A signature mismatch reports code 1 and stops before the status is read.
			if (!TextUtils.equals(sign, signNew)) {
                payListener.onFailed(1,"支付签名错误");
				return;
			}
			// Status "0" reports failure. Status "1" sends pay feedback with the server and role
			// from the last executePay, then reports success. Any other value, including a missing
			// one, calls neither callback.
			if (TextUtils.equals(status, "0")) {
                payListener.onFailed(1,"支付未完成");
                return;
			} else if (TextUtils.equals(status, "1")) {
				AdAction.onFeedbackPay(getActivty(), order_amount, "alipay", mServerId, mRole, order_id);
                payListener.onSuccess();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SDK login
	 * 
	 * @param activity current Activity object
	 * @param userListener user login result monitor
	 */
	public static void executeLogin(Activity activity,
			DybSdkUserListener userListener) {
		// The throttle is checked and updated before the arguments, so even a call rejected for a
		// null argument restarts the interval.
		long time_now  = DataUtil.getTimeNow();
		if (time_now - time_last < REQUEST_INTERVAL) {
			return;
		}
		time_last = time_now;
		
		if (activity == null || userListener == null) {
			return;
		}
		if (_activity == null) {
			SdkUtil.tip(activity, "SDK登录错误：尚未初始化SDK");
			return;
		}

		_userListener = userListener;
		_activity = activity;
		
		DataUtil.init();
		String name = DataUtil.getUserName(0);
		String pwd = DataUtil.getUserPwd(0);

		// The stored account at index 0 decides the dialog. With no name, the switch-login dialog
		// opens; otherwise the sign-in dialog gets the name and password as arguments.
		if (TextUtils.isEmpty(name)) {
			FragmentManagerDlgUtils.showDialog(getActivty().getFragmentManager(), new UserSwitchLoginDlg(),"userSwitchLoginDlg");
		}else{
			SignInDlg dlg = new SignInDlg();
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("pwd", pwd);
			dlg.setArguments(bundle);
			FragmentManagerDlgUtils.showDialog(getActivty().getFragmentManager(), dlg, "signInDlg");
		}

	}
	
	/**
	 * SDK login
	 * 
	 * @param activity current Activity object
	 * @param userListener user login result monitor
	 * @param option login ways
	 */
	public static void executeLogin(Activity activity,
			DybSdkUserListener userListener,int option){
		long time_now  = DataUtil.getTimeNow();
		if (time_now - time_last < REQUEST_INTERVAL) {
			return;
		}
		time_last = time_now;
		
		if (activity == null || userListener == null) {
			return;
		}
		if (_activity == null) {
			SdkUtil.tip(activity, "SDK登录错误：尚未初始化SDK");
			return;
		}

		_userListener = userListener;
		_activity = activity;
		
		DataUtil.init();
		// Only DIALOG_LOGIN opens a dialog. Any other option returns after the listener and
		// activity have already been stored.
		switch (option) {

		case DIALOG_LOGIN:
			FragmentManagerDlgUtils.showDialog(getActivty().getFragmentManager(), new NewUserLoginDlg(),"userLoginDlg");
			break;

		}
		
	}

	
	public static void executePay(Activity activity,final int waresid,final int rmb,final String cporderid, int gameCreateTime, String gameCallBackInfo, String gameNotifyUrl, String serverId, String gameRole, final DybSdkPayListener payListener) {
		long time_now  = DataUtil.getTimeNow();
		if (time_now - time_last < REQUEST_INTERVAL) {
			return;
		}
		time_last = time_now;
		
		if (activity == null || payListener == null) {
			return;
		}
		// Payment needs a completed login rather than init alone. The activity argument is only
		// checked for null and is not stored.
		if (_userInfo == null) {
			SdkUtil.tip(activity, "SDK支付错误：尚未登录SDK");
			return;
		}

		Log.d("executePay", "rmb:"+rmb);
		// Saved before hand-off so that onStart can report the confirmed payment with the same
		// server and role.
		mServerId = serverId;
		mRole = gameRole;
		DybPayInstance.execute(waresid,rmb,cporderid,_userInfo.getName(),gameCreateTime,gameCallBackInfo,gameNotifyUrl,serverId,gameRole, payListener);

	}
	
	public static void executeExit(Activity activity, DybSdkExitListener exitListener) {
		long time_now  = DataUtil.getTimeNow();
		if (time_now - time_last < REQUEST_INTERVAL) {
			return;
		}
		time_last = time_now;
		
		// Needs init to have run. The stored activity is replaced before the exit dialog shows,
		// and exitListener is passed on without a null check.
		if (_activity == null || activity == null) {
			return;
		}

		_activity = activity;

		UserExitGameDlg.showExitGameDlg(exitListener);
	}

	public static void onUserLoginSuccess(DybUserInfo userinfo) {
		// Treats the login as first-time, so register feedback is sent instead of login feedback.
		onUserLoginSuccess(userinfo, true);
	}

	public static void onUserLoginSuccess(DybUserInfo userinfo,boolean isFirstTimeLogin) {
		// First-time logins are reported as registrations and others as logins, both keyed by the
		// user id as text.
		if (isFirstTimeLogin) {
			AdAction.onFeedbackRegister(getActivty(), String.valueOf(userinfo.getId()));
		}
		else {

			AdAction.onFeedbackLogin(getActivty(), String.valueOf(userinfo.getId()));

		}
		_userInfo = userinfo;
		// _userListener is set only in executeLogin, so that method must run before this one or
		// this line throws a NullPointerException.
		_userListener.onSuccess(userinfo.getId(), userinfo.getTokens(), isFirstTimeLogin);
		// 释放login数据
		DataUtil.destroy();
		
		FloatWindowManager.showFloatWindow(getActivty());
	}

	/**
	 * Any exception, for example when info.metaData is null because the manifest has no meta-data,
	 * makes this return false, which init reports as a manifest error. Values already written to
	 * DybCommonInfo stay set.
	 */
	private static boolean initSetInfo(Activity activity){
		try{
			PackageManager pm = activity.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			DybCommonInfo.getCommonInfo().setAppId(
					info.metaData.getString("DYB_SDK_APPID"));
			DybCommonInfo.getCommonInfo().setAppKey(
					info.metaData.getString("DYB_SDK_APPKEY"));
			DybCommonInfo.getCommonInfo().setChannel(
					info.metaData.getString("DYB_SDK_CHANNEL"));
			DybCommonInfo.getCommonInfo().setSubChannel(
					info.metaData.getString("DYB_SDK_SUBCHANNEL"));
			//string to  int, invoke getInt directly
			DybCommonInfo.getCommonInfo().setPay_way(
					info.metaData.getInt("DYB_SDK_PAYWAY"));
			DybCommonInfo.getCommonInfo().setPay_way_ali_pay(
					info.metaData.getInt("DYB_SDK_PAYWAY_ALIPAY"));
			DybCommonInfo.getCommonInfo().setPay_way_wx_pay(
					info.metaData.getInt("DYB_SDK_PAYWAY_WXPAY"));

			DybCommonInfo.getCommonInfo().setPay_way_iap_pay(
					info.metaData.getInt("DYB_SDK_PAYWAY_IAP"));

			// Bundle.getInt returns 0 for a missing key, so an absent platform entry becomes 1.
			// The pay-way flags stay 0 when absent.
			int platform = info.metaData.getInt("DYB_SDK_PLATFORM");
			if (platform == 0){
				platform = 1;
			}
			DybCommonInfo.getCommonInfo().setPlatform(platform);
			DybCommonInfo.getCommonInfo().setWx_pay_app_id(
					info.metaData.getString("WX_PAY_APP_ID"));
			// Read as an int and stored as text, so a missing key becomes "0".
			DybCommonInfo.getCommonInfo().setAdId(String.valueOf(
					info.metaData.getInt("DYB_SDK_AD_ID")));
			// ad
			DybCommonInfo.getCommonInfo().setAdGameId(
					info.metaData.getString("DYB_SDK_AD_GAME_ID"));
			DybCommonInfo.getCommonInfo().setAdAppKey(
					info.metaData.getString("DYB_SDK_AD_APP_KEY"));

            // The device id falls back in order: the telephony id first, then ANDROID_ID when that
            // is null or blank, then the Wi-Fi MAC when it is still empty. A SecurityException
            // from the first lookup is logged and treated as no id.
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            //deviceId
            String deviceId = null;
            try {
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                Log.e("matrix", e.toString());
            }
            if(deviceId == null || deviceId.trim().length() == 0) {
            	deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
			if (TextUtils.isEmpty(deviceId)){
				deviceId = DybAdUtils.getWifiMac();
			}
            DybCommonInfo.getCommonInfo().setDeviceId(deviceId);

			// Because this runs only after every value has been read, a failure earlier in the try
			// block leaves _activity unchanged.
			_activity = activity;
		}catch(Exception e){
			Log.e("matrix",e.toString());
			return false;
		}
		return true;
	}
}
