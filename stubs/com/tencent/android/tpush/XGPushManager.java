/*
 * Stand-in for the XG push SDK's (an outside push service) manager. Registration answers a token
 * made from the access id, the package and the account; a notification that arrives goes to the
 * callback set; local notifications and click reports are kept. A notification click reaches the
 * activity as an intent with the extra CLICKED_TITLE.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class XGPushManager {
    public static final String CLICKED_TITLE = "xg_clicked_title";
    private static final String TAG = "XGPushManager";
    private static String sAccount;
    private static XGPushNotifactionCallback sCallback;
    private static final List<XGLocalMessage> sLocalMessages = new ArrayList<XGLocalMessage>();
    private static final List<String> sClickReports = new ArrayList<String>();

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (XGPushConfig.sAccessId <= 0 || XGPushConfig.sAccessKey == null) {
            callback.onFail(null, -1, "access id or key missing");
            return;
        }
        sAccount = account;
        String seed = XGPushConfig.sAccessId + ":" + context.getPackageName() + ":" + (account == null ? "" : account);
        XGPushConfig.sToken = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
        Log.d(TAG, "registered " + account);
        // Answers at once on the caller's thread; the XG SDK answers later, after asking its
        // server.
        callback.onSuccess(XGPushConfig.sToken, 0);
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        registerPush(context, null, callback);
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        sCallback = callback;
    }

    /** A push arriving from the service. */
    public static void receive(XGNotifaction notification) {
        if (sCallback != null) {
            sCallback.handleNotify(notification);
        } else {
            notification.doNotify();
        }
    }

    public static long addLocalNotification(Context context, XGLocalMessage message) {
        sLocalMessages.add(message);
        return sLocalMessages.size();
    }

    public static void clearLocalNotifications(Context context) {
        sLocalMessages.clear();
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        String title = activity.getIntent() == null ? null : activity.getIntent().getStringExtra(CLICKED_TITLE);
        sClickReports.add("started " + activity.getClass().getSimpleName());
        if (title == null) {
            return null;
        }
        sClickReports.add("clicked " + title);
        return new XGPushClickedResult(title);
    }

    public static void onActivityStoped(Activity activity) {
        sClickReports.add("stopped " + activity.getClass().getSimpleName());
    }

    public static String getAccount() {
        return sAccount;
    }

    public static List<XGLocalMessage> getLocalMessages() {
        return sLocalMessages;
    }

    public static List<String> getClickReports() {
        return sClickReports;
    }
}
