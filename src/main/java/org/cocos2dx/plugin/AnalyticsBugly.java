/*
 * Feeds the user ID, a scene tag and key-value user data to the Bugly crash reporter, while the
 * generic analytics methods do nothing. Each Bugly call is posted to the main thread through
 * PluginWrapper and catches any Throwable, so a missing or bad JSON field only skips that call.
 * initBugly registers the app ID once per instance and can set the user ID in the same step.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Hashtable;

import org.json.JSONObject;

public class AnalyticsBugly implements InterfaceAnalytics {
	
	/**
	 * Context that Bugly receives for init, scene tags and user data.
	 */
	Context mContext;
	AnalyticsBugly mAdapter;
	boolean mIsDebugMode = false;
	
	/**
	 * Set on the first initBugly call, and later calls are ignored even if the first call's posted
	 * work threw.
	 */
	private boolean mIsInited = false;
	
	public AnalyticsBugly(Context context) {
		mContext = context;
		mAdapter = this;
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

    public void setUserInformation(final JSONObject shareParams) {
		Runnable runnable = new Runnable() {
            @Override
            public void run() {
				try {
					// getString throws JSONException when userID is absent, and the catch below
					// then ends the task without setting an ID.
					String userID = shareParams.getString("userID");
					if(null != userID){
						CrashReport.setUserId(userID);
					}
				}catch (Throwable error){
					return ;
				}
            }
        };
        PluginWrapper.runOnMainThread(runnable);
		return;
    }
	
	public void setUserSceneTag(final int tag){
		Runnable runnable = new Runnable() {
            @Override
            public void run() {
				try {
					CrashReport.setUserSceneTag(mContext,tag);
				}catch (Throwable error){
					return ;
				}
            }
        };
        PluginWrapper.runOnMainThread(runnable);
	}
	
	public void setUserData(final JSONObject params){
		Runnable runnable = new Runnable() {
            @Override
            public void run() {
				try {
					// Both keys must be present or nothing is sent, e.g. {"Param1":"level"} on its
					// own is ignored.
					if(params.has("Param1") && params.has("Param2")){
						String Param1 = params.getString("Param1");
						String Param2 = params.getString("Param2");
						//如果用户第一次输入的键已存在，默认删除
						CrashReport.removeUserData(mContext,Param1);
						CrashReport.putUserData(mContext,Param1,Param2);
					}
				} catch (Throwable e) {
					return ;
				}
            }
        };
        PluginWrapper.runOnMainThread(runnable);
	}
	
	//Bugly初始化有个标记位，不能重复调用初始化代码
	public void initBugly(final JSONObject shareParams){
		// The flag is set on the calling thread before the work is posted, so a second call is
		// dropped even while the first is still queued.
		if(true != mIsInited){
			mIsInited = true;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						String appID = shareParams.getString("appID");
						if(null != appID){
							// 第三个参数为true可在logcat中输出调试信息
							CrashReport.initCrashReport(mContext,appID,false);
							// A missing userID throws here after init has already run, so Bugly
							// stays initialised without a user ID.
							String userID = shareParams.getString("userID");
							if(null != userID){
								CrashReport.setUserId(userID);
							}
						}
					}catch (Throwable error){
						return ;
					}
				}
			};
			PluginWrapper.runOnMainThread(runnable);
		}
	}

}
