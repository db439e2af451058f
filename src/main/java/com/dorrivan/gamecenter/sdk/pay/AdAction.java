/*
 * Reports game lifecycle and payment events (activation, registration, login, payment, exit) to an
 * ad feedback service, attaching a sign value to each report. onFeedbackActive must run first: it
 * stores the game id, app key, activity and ad id in static fields that the later calls read.
 * Register, login and exit send nothing while the id or key is empty. Register and login record
 * the user id that payment reports require. Each report gathers device, OS, network and time data
 * and signs it with the app key, then either posts it through DybAdFeedbackTask or, for
 * onFeedbackPayToSdkServer, returns it as a JSON string without sending.
 */
package com.dorrivan.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告监测类
 *
 */

public class AdAction {


	/**
	 * Set only by onFeedbackActive; together with mAppKey it gates every report except activation.
	 */
	private static String mGameId;
	private static String mAppKey;
	/**
	 * Last id passed to register or login; payment reports send this value, not a parameter.
	 */
	private static String mUserId;
	/**
	 * Sent with every report; keeps this default unless the four-argument onFeedbackActive
	 * overload replaces it.
	 */
	private static String mAdId = "3";

	public static final String WX_PAY = "wxpay";
	public static final String ALI_PAY = "alipay";
	public static final String I_PAY = "ipay";

	/**
	 * Used only to read screen resolution; until onFeedbackActive sets it, reports carry an empty
	 * resolution.
	 */
	private static Activity mActivity;

	public static void onFeedbackActive(Activity activity,String Id,String Key){
		mGameId = Id;
		mAppKey = Key;
		mActivity = activity;
		// Activation is sent without checking the id or key for emptiness, unlike the other
		// events.
		onFeedback(activity, DybAdFeedbackTask.MOBILEAPP_ACTIVITE,mGameId,mAppKey);
	}

	/**
	 *
	 * @param activity
	 * @param gId
	 * @param Key
	 * @param adId 广告ID
	 */
	public static void onFeedbackActive(Activity activity,String gId,String Key,String adId){
		mGameId = gId;
		mAppKey = Key;
		mActivity = activity;
		mAdId = adId;
		onFeedback(activity, DybAdFeedbackTask.MOBILEAPP_ACTIVITE,mGameId,mAppKey);
	}
	
	/**
	 * 
	 * @param context
	 * @param regUserId 注册成功后的用户ID
	 */
	public static void onFeedbackRegister(Context context,String regUserId){ 
		// The user id is stored before the id/key check, so a later payment report can use it even
		// when this registration report is skipped.
		mUserId = regUserId;
		if(TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mAppKey)){
			return;
		}
		// Uses the long overload so the user id travels in the user_id slot; the server, role,
		// level and payment slots go out as empty strings.
		onFeedback(context, DybAdFeedbackTask.MOBILEAPP_REG,mGameId,mAppKey,
				"", regUserId, "", "", "", "", "", "");
	}
	
	/**
	 * 
	 * @param context
	 * @param loginUserId 登录成功后的用户ID
	 */
	public static void onFeedbackLogin(Context context,String loginUserId){ 
		mUserId = loginUserId;
		if(TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mAppKey)){
			return;
		}
		onFeedback(context, DybAdFeedbackTask.MOBILEAPP_LOGIN,mGameId,mAppKey,
				"", loginUserId, "", "", "", "", "", "");
	}
	
	/**
	 * 游戏内支付后调用
	 * @param context
	 * @param rmb 人民币金额
	 * @param payType 支付方式：微信-wxpay 支付宝-alipay 爱贝-ipay
	 * @param serverId 服务区ID
	 * @param roleId 角色ID
	 * @param order 订单ID
	 */
	public static void onFeedbackPay(Context context,String rmb,
			String payType,String serverId,String roleId,String order){

		// Needs a prior register or login as well as activation; otherwise it returns without
		// reporting.
		if(TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mAppKey)){
			return;
		}
		// Amount, pay type and order fill the payment slots and currency is fixed to RMB, e.g. rmb
		// "6" with AdAction.ALI_PAY.
		onFeedback(context, DybAdFeedbackTask.MOBILEAPP_COST,mGameId,mAppKey,
				serverId, mUserId,roleId, "",
				rmb, payType, "RMB", order);
	}


	/**
	 * 游戏内支付后调用
	 * @param context
	 * @param rmb 人民币金额
	 * @param payType 支付方式：微信-wxpay 支付宝-alipay 爱贝-ipay
	 * @param serverId 服务区ID
	 * @param roleId 角色ID
	 * @param order 订单ID
	 */
	public static String onFeedbackPayToSdkServer(Context context, String rmb,
									  String payType, String serverId, String roleId, String order){

		String data = "";
		// When any stored value is empty the caller gets an empty string rather than JSON.
		if(!TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mGameId) && !TextUtils.isEmpty(mAppKey)){
			data = onFeedbackToSdkServer(context, DybAdFeedbackTask.MOBILEAPP_COST,mGameId,mAppKey,
					serverId, mUserId,roleId, "",
					rmb, payType, "RMB", order);
		}

		return data;
	}


	public static void onFeedbackExit(Context context){
		if(TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mAppKey)){
			return;
		}
		onFeedback(context,DybAdFeedbackTask.MOBILEAPP_EXIT,mGameId,mAppKey);
	} 
	
	private static void onFeedback(Context context,String convType,String gId,String appKey){
		Log.d("UserAction", "onFeedback convType:"+convType);
		String app_name = context.getPackageName();
		String device1 = android.provider.Settings.Secure.getString(context.getContentResolver(),  
				android.provider.Settings.Secure.ANDROID_ID);
		 
		TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
		String device2 = null;
		try {
			// getDeviceId throws SecurityException when the app lacks phone-state permission;
			// device2 then stays null and is still sent.
			device2 = TelephonyMgr.getDeviceId();
		} catch (SecurityException e) {
			Log.e("UserAction", e.toString());
		}
		
		String device3 = DybAdUtils.getWifiMac();
		String app_type = "android";
		String os_version = android.os.Build.VERSION.RELEASE;
		String resolution = "";
		if(mActivity != null){
			resolution = DybAdUtils.getDisplayInformation(mActivity);
		}
		String manufacturer = android.os.Build.BRAND;
		String device_type = android.os.Build.MODEL;
		String carrier = DybAdUtils.getCarrier(context);
		String network_type = DybAdUtils.getNetworkState(context);
		String ip = DybAdUtils.getIpAddressString(context);
		String time = DybAdUtils.getTime();
		
		
		String key = DybAdUtils.sortKey(gId, app_name, convType, app_type, device1, device2, device3, 
				os_version, resolution, manufacturer, device_type, carrier, 
				network_type, ip, time,mAdId);
		// The appKey itself is never sent: it is appended to the joined field string and passed to
		// encodeByMD5, and only that result travels as sign.
		String sign = DybAdUtils.encodeByMD5(key+appKey);
		
		DybAdFeedbackTask task = new DybAdFeedbackTask();
		// Arguments are positional and must match the indices DybAdFeedbackTask reads: sign sits
		// at index 15 and mAdId at 16.
		task.execute(gId,app_name,convType,app_type,device1,device2,device3,os_version,
				resolution,manufacturer,device_type,carrier,
				network_type,ip,time,sign,mAdId);
	}
	
	private static void onFeedback(Context context,String convType,String gId,String appKey,
			String serverId,String userId,String roleId,String level,
			String rmb,String payType,String currencyType,String orderNumber){
		
        Log.d("UserAction", "onFeedback convType:"+convType);
		
		String app_name = context.getPackageName();
		String device1 = android.provider.Settings.Secure.getString(context.getContentResolver(),  
				android.provider.Settings.Secure.ANDROID_ID);
		 
		TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
		String device2 = null;
		try {
			device2 = TelephonyMgr.getDeviceId();
		} catch (SecurityException e) {
			Log.e("UserAction", e.toString());
		}
		
		String device3 = DybAdUtils.getWifiMac();
		String app_type = "android";
		String os_version = android.os.Build.VERSION.RELEASE;
		String resolution = "";
		if(mActivity != null){
			resolution = DybAdUtils.getDisplayInformation(mActivity);
		}
		String manufacturer = android.os.Build.BRAND;
		String device_type = android.os.Build.MODEL;
		String carrier = DybAdUtils.getCarrier(context);
		String network_type = DybAdUtils.getNetworkState(context);
		String ip = DybAdUtils.getIpAddressString(context);
		String time = DybAdUtils.getTime();
		
		
		// The signed string also covers the eight event fields after mAdId, in the same order they
		// are passed to execute.
		String key = DybAdUtils.sortKey(gId, app_name, convType, app_type, device1, device2, device3, 
				os_version, resolution, manufacturer, device_type, carrier, 
				network_type, ip, time,mAdId,serverId,userId,roleId,level,
				rmb,payType,currencyType,orderNumber);
		String sign = DybAdUtils.encodeByMD5(key+appKey);
		
		DybAdFeedbackTask task = new DybAdFeedbackTask();
		// Passing 25 values makes DybAdFeedbackTask read the extra fields from index 17 onward.
		task.execute(gId,app_name,convType,app_type,device1,device2,device3,os_version,
				resolution,manufacturer,device_type,carrier,
				network_type,ip,time,sign,mAdId,serverId,userId,roleId,level,
					rmb,payType,currencyType,orderNumber);
	}

	/**
	 * Computes the same signed field set as the long onFeedback but posts nothing; it returns the
	 * fields as JSON so the caller can forward them.
	 */
	private static String onFeedbackToSdkServer(Context context,String convType,String gId,String appKey,
											String serverId,String userId,String roleId,String level,
											String rmb,String payType,String currencyType,String orderNumber){

		Log.d("UserAction", "onFeedbackToSdkServer convType:"+convType);

		String data = "";
		String app_name = context.getPackageName();
		String device1 = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String device2 = null;
		try {
			device2 = TelephonyMgr.getDeviceId();
		} catch (SecurityException e) {
			Log.e("UserAction", e.toString());
		}

		String device3 = DybAdUtils.getWifiMac();
		String app_type = "android";
		String os_version = android.os.Build.VERSION.RELEASE;
		String resolution = "";
		if(mActivity != null){
			resolution = DybAdUtils.getDisplayInformation(mActivity);
		}
		String manufacturer = android.os.Build.BRAND;
		String device_type = android.os.Build.MODEL;
		String carrier = DybAdUtils.getCarrier(context);
		String network_type = DybAdUtils.getNetworkState(context);
		String ip = DybAdUtils.getIpAddressString(context);
		String time = DybAdUtils.getTime();


		String key = DybAdUtils.sortKey(gId, app_name, convType, app_type, device1, device2, device3,
				os_version, resolution, manufacturer, device_type, carrier,
				network_type, ip, time,mAdId,serverId,userId,roleId,level,
				rmb,payType,currencyType,orderNumber);
		String sign = DybAdUtils.encodeByMD5(key+appKey);

		try {

			JSONObject object = new JSONObject();
			object.put("device_type", device_type);
			object.put("sign", sign);
			object.put("time",time);
			object.put("carrier",carrier);
			object.put("server_id",serverId);
			object.put("device1",device1);
			object.put("conv_type",convType);
			object.put("order_number",orderNumber);
			object.put("app_name",app_name);
			object.put("ad_id",mAdId);
			object.put("network_type",network_type);
			// roleId goes under player_id, the same key DybAdFeedbackTask uses for it.
			object.put("player_id",roleId);
			object.put("currency_type",currencyType);
			object.put("ip",ip);
			object.put("resolution",resolution);
			object.put("rmb",rmb);
			object.put("manufacturer",manufacturer);
			object.put("os_version",os_version);
			object.put("game_id",gId);
			object.put("app_type",app_type);
			object.put("level",level);
			object.put("user_id",userId);
			object.put("device2",device2);
			object.put("pay_type",payType);
			object.put("device3",device3);

			data = object.toString();
			Log.d("UserAction", "onFeedbackToSdkServer:"+data);
		} catch (JSONException e) {
			// On a JSONException the method returns an empty string.
			e.printStackTrace();
		}

        return  data;
	}

}
