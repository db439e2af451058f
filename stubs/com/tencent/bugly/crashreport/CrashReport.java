/*
 * Stand-in for the Bugly crash-report SDK (an outside analytics service): it keeps what it is
 * given so that a caller can read it back, and logs it.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Installs no crash handler and uploads nothing; each call is only logged or kept in static fields
 * for reading back.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";
    private static String sAppId;
    private static UserStrategy sStrategy;
    private static String sUserId;
    private static int sSceneTag;
    private static final Map<String, String> sUserData = new HashMap<String, String>();

    public static class UserStrategy {
        private String mAppVersion;

        public UserStrategy(Context context) {
        }

        /**
         * The channel is only logged, not kept, so no getter can return it.
         */
        public void setAppChannel(String channel) {
            Log.d(TAG, "channel " + channel);
        }

        public void setAppVersion(String version) {
            mAppVersion = version;
        }

        public String getAppVersion() {
            return mAppVersion;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        sAppId = appId;
        sStrategy = strategy;
        Log.d(TAG, "init " + appId);
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
        initCrashReport(context, appId, debug, null);
    }

    public static void setUserId(String userId) {
        sUserId = userId;
        Log.d(TAG, "user id " + userId);
    }

    public static void setUserSceneTag(Context context, int tag) {
        sSceneTag = tag;
        Log.d(TAG, "scene tag " + tag);
    }

    public static void removeUserData(Context context, String key) {
        sUserData.remove(key);
    }

    public static void putUserData(Context context, String key, String value) {
        sUserData.put(key, value);
        Log.d(TAG, "user data " + key + "=" + value);
    }

    public static String getAppId() {
        return sAppId;
    }

    public static UserStrategy getStrategy() {
        return sStrategy;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static int getUserSceneTag() {
        return sSceneTag;
    }

    public static Map<String, String> getUserData() {
        return sUserData;
    }
}
