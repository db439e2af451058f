/*
 * Wraps the XG push library for the plugin host. configDeveloperInfo sets the access id and key,
 * registers the device (bound to an account when one is given) and installs a callback that hides
 * notifications while the app is in the foreground. addLocalPush and clearLocalPushes schedule and
 * remove local notifications. onResume and onPause report the activity's lifecycle to the library.
 * onNewIntent, onResume and onPause cast mContext to Activity, so the context must be one.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class PushNotificationXG implements InterfaceUser {
	public static final String TAG = "PushNotificationXG";
	/**
	 * Set as soon as an account-less configuration starts, or when account registration succeeds;
	 * while true, a repeated account-less configDeveloperInfo returns early.
	 */
	private boolean mIsInited = false;
	protected Context mContext = null;
	protected PushNotificationXG mAdapter = null;
	/**
	 * Static, so the first non-null account given to any instance is kept for the whole process
	 * and later accounts are ignored.
	 */
	private static String mAccount = null;
	/**
	 * Looks for a running process whose name equals the package name and whose importance is
	 * IMPORTANCE_FOREGROUND; a null process list counts as background.
	 */
	public boolean isAppOnForeground() 
	{ 
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE); 
		String packageName = mContext.getPackageName(); 
		List<RunningAppProcessInfo> appProcesses = activityManager 
		.getRunningAppProcesses(); 
		if (appProcesses == null) 
		return false; 
		for (RunningAppProcessInfo appProcess : appProcesses) 
		{ 
			// The name of the process that this object is associated with. 
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{ 
				return true; 
			} 
		} 
		return false; 
	} 
	public PushNotificationXG(Context context) {
		mContext = context;
		mAdapter = this;
		XGPushConfig.enableDebug(mContext, false);
	}

	public String getToken() {
		String sToken = XGPushConfig.getToken(mContext);
		Log.d("TPush", "PushNotificationXG getToken:" +sToken);
		return sToken;
	}
	
	/**
	 * Expects string fields title, content, date and time, with time as "HH:MM"; for example
	 * "08:30" gives hour "08" and minute "30". A missing field, or a time with no colon, throws
	 * and the notification is dropped silently by the catch-all.
	 */
	public void addLocalPush(JSONObject PushInfo) {
		try
		{
			String title = PushInfo.getString("title");
			String content = PushInfo.getString("content");
			String date = PushInfo.getString("date");
			String time = PushInfo.getString("time");
			String [] strTimes =time.split(":");
			String hour = strTimes[0];
			String min  = strTimes[1];
			XGLocalMessage local_msg = new XGLocalMessage(); 
		    local_msg.setType(1);  
		    local_msg.setTitle(title);  
		    local_msg.setContent(content);  
		    local_msg.setDate(date);  
		    local_msg.setHour(hour);  
		    local_msg.setMin(min);    
			XGPushManager.addLocalNotification(mContext, local_msg);
			Log.d("TPush", "addLocalNotification:" + title + "," +content+ ","+date+","+time);
		}
		catch (Throwable t)
		{
			
		}
	}
	public void clearLocalPushes(){
		Log.d("TPush", "clearLocalPushes");
		XGPushManager.clearLocalNotifications(mContext);
	}
	
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {	
		
		// Without "Account" only the first such call gets past here; with one, only the first
		// non-null account does, and it is stored before registering.
		String sAccount = cpInfo.get("Account");	
		if(sAccount == null)
		{
			if(true == mIsInited)
				return ;	
			mIsInited = true;
		}else
		{
			if(null != mAccount)
				return;
			mAccount = sAccount;
			Log.d("TPush", "PushNotificationXG account:" +mAccount);
		}
		

		String sAccessId = cpInfo.get("AccessId");
		String sAccessKey = cpInfo.get("AccessKey");
		Log.d("TPush", "PushNotificationXG accessId:" +sAccessId);
		
		// Long.parseLong throws if AccessId is missing or not numeric, before any registration
		// takes place.
		XGPushConfig.setAccessId(mContext,Long.parseLong(sAccessId));
		XGPushConfig.setAccessKey(mContext,sAccessKey);
		// An empty account counts as none and takes the anonymous registration branch.
		if(null != mAccount && !mAccount.equals(""))
		{
			XGPushManager.registerPush(mContext, mAccount, new 	XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int plateform) {
					Log.d("TPush", "注册成功，设备token为：" + data);
					mIsInited = true;
				}
				@Override
				public void onFail(Object data, int errCode, String msg) {
					Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
					}
			});
		}
		else
		{
			XGPushManager.registerPush(mContext, new	XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int plateform) {
					Log.d("TPush", "注册成功，设备token为：" + data);
				}
				@Override
				public void onFail(Object data, int errCode, String msg) {
					Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
			}
			});
		} 
		
		// Replaces the default display: each incoming notification is shown through doNotify only
		// when no foreground process of this package is found, so pushes that arrive during play
		// are not shown.
		XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {  
		    public void handleNotify(XGNotifaction xGNotifaction) {  
		        Log.i("test", "处理信鸽通知："+xGNotifaction);  
		        Boolean bShow = true;
		        if(isAppOnForeground())
		        {
		        	bShow = false;
		        	Log.d("TPush", "isAppOnForeground, not show push");
		        }
		        if(bShow)
		        {
		        	Log.d("TPush", "now show push");
		        	xGNotifaction.doNotify();  
		        }		          
		    }  
		}); 
		
	}

	@Override
	public void login() {		
	}

	@Override
	public void logout() {
	}

	@Override
	public boolean isLogined() {
		return false;
	}

	@Override
	public String getSessionID() {
		return null;
	}

	@Override
	public void setDebugMode(boolean debug) {
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}
	
	/**
	 * Replaces the activity's intent so later getIntent calls return the newest one.
	 */
	public void onNewIntent(Intent intent) {
		((Activity)mContext).setIntent(intent);
	}
	
	public void onResume(){
		Log.d("TPush", "PushNotificationXG onResume");
		// The click result is only logged here.
		XGPushClickedResult click = XGPushManager.onActivityStarted((Activity)mContext);
		Log.d("TPush", "onResumeXGPushClickedResult:" + click);
	}
	
	public void onPause(){
		Log.d("TPush", "PushNotificationXG onPause");
		// Pairs with onActivityStarted in onResume.
		XGPushManager.onActivityStoped((Activity)mContext);
	}
}
