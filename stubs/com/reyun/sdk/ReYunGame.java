/*
 * Stand-in for the Reyun game-analytics SDK (an outside analytics service): it keeps each event it
 * is sent so that a caller can read them back, and logs them. The app is in front when its process
 * has foreground importance, as ActivityManager reports it.
 */
package com.reyun.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is sent to Reyun's servers: each call is only logged and added to one static list, which
 * TrackingIO also fills and getEvents returns.
 */
public class ReYunGame {
    public enum Gender { M, F, O }

    private static Context sContext;
    private static String sAppKey;
    private static String sChannelId;
    private static final List<String> sEvents = new ArrayList<String>();

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        sContext = context;
        sAppKey = appKey;
        sChannelId = channelId;
        record("init " + appKey + " " + channelId);
    }

    /**
     * Account type, gender and age are dropped; only the account id, server and role name are
     * kept.
     */
    public static void setRegisterWithAccountID(String accountId, String accountType, Gender gender, String age, String serverId, String roleName) {
        record("register " + accountId + " " + serverId + " " + roleName);
    }

    public static void setLoginWithAccountID(String accountId, int level, String serverId, String roleName, Gender gender, String age) {
        record("login " + accountId + " " + level + " " + serverId + " " + roleName);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount,
                                  float virtualCoinAmount, String iapName, int iapAmount, int level) {
        record("payment " + transactionId + " " + paymentType + " " + currencyType + " " + currencyAmount + " "
                + virtualCoinAmount + " " + iapName + " " + iapAmount + " " + level);
    }

    public static String getDeviceId() {
        return sContext == null ? null : Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isAppOnForeground() {
        if (sContext == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.processName.equals(sContext.getPackageName())
                        && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void startHeartBeat(Context context) {
        record("heartbeat");
    }

    public static void exitSdk() {
        record("exit");
    }

    public static List<String> getEvents() {
        return sEvents;
    }

    static void record(String event) {
        sEvents.add(event);
        Log.d("ReYun", event);
    }
}
