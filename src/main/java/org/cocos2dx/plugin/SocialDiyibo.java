/*
 * Connects DybSdkMatrix login and exit to the plugin's social interface. The constructor starts
 * the SDK on the main thread. login stores the user id, token and first-login flag, then reports
 * code 5 to SocialWrapper, and getValue reads those values back. logout runs the SDK's exit flow,
 * then clears the stored data and starts the SDK again. Each SDK call casts mContext to Activity.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dorrivan.gamecenter.sdk.listener.DybSdkExitListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkUserListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

import java.util.HashMap;
import java.util.Hashtable;

public class SocialDiyibo implements InterfaceSocial {
	public static final String TAG = "SocialDiyibo";
	private SocialDiyibo mInstance;
	private boolean mIsInited = false;
	private Context mContext;
	/**
	 * Filled by a successful login under userId, token and isFirstLogin, and cleared when the
	 * logout exit callback runs.
	 */
	private HashMap<String, String> mDictinaryData  = new HashMap<String, String>();
	private static String mToken = "";
	private static String authorizationCode = "";
	
	public SocialDiyibo(Context context) { 
		mIsInited = true;
		mContext = context;
		mInstance = this;
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				DybSdkMatrix.init((Activity) mContext, 0);
			}
		});
	}

	public void getToken(String code) {
		
	}
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
	}
	
	@Override
	public void submitScore(String leaderboardID, String score) {
	}

	@Override
	public void showLeaderboard(String leaderboardID) {
	}

	@Override
	public void unlockAchievement(Hashtable<String, String> achInfo) {
	}

	@Override
	public void showAchievements() {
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
	
	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Only success is handled; the values are stored before code 5 is reported, so
				// getValue already returns them when the result is received.
				DybSdkMatrix.executeLogin((Activity) mContext, new DybSdkUserListener() {
					@Override
					public void onSuccess(long userId, String userToken, boolean isFirstLogin) {
						mDictinaryData.put("userId",	Long.toString(userId));
						mDictinaryData.put("token",	userToken);
						mDictinaryData.put("isFirstLogin",	String.valueOf(isFirstLogin));
						Log.d(TAG, "第一波sdk登陆成功：dyb_sdk_id="+userId+", isFirstLogin="+String.valueOf(isFirstLogin));
						SocialWrapper.onSocialResult(mInstance, 5,"");
					}
				});
			}
		});
	}
	
	/**
	 * Returns "" for a missing key, for example before login or after logout.
	 */
	public String getValue(String key) {
		String sValue = "";
		if(mDictinaryData != null && mDictinaryData.containsKey(key))
		{
			sValue =  mDictinaryData.get(key);
		}
		return sValue;
	}

	@Override
	public void logout() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				DybSdkMatrix.executeExit((Activity) mContext, new DybSdkExitListener() {
					@Override
					public void exit() {
						Log.d(TAG, "exit success");
						// Starts the SDK again with the same arguments as the constructor, so a
						// later login can run.
						mDictinaryData.clear();
						DybSdkMatrix.init((Activity) mContext, 0);
					}
				});
			}
		});
	}

	public void onPause() {
	}
	
	public void onResume() {
	}
	
	/**
	 * Unlike logout, calls the SDK on the current thread and keeps the stored login data.
	 */
	public void onExit() {
		DybSdkMatrix.executeExit((Activity) mContext, new DybSdkExitListener() {
			@Override
			public void exit() {
				Log.d(TAG, "exit success");
			}
		});
	}
}
