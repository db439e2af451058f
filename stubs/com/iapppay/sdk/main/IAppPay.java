/*
 * Stand-in for the iApppay SDK (an outside billing service). A pay answers unpaid; only a test's
 * own call to setPaid, with the platform key of the order, makes it answer paid, with the pay
 * parameters signed by that key.
 */
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_UNPAID = 3;
    private static String sPaidKey;

    public static void init(Activity activity, int screenType, String appId) {
        Log.d("IAppPay", "init " + appId + " screen " + screenType);
    }

    public static void setPaid(String platpkey) {
        sPaidKey = platpkey;
    }

    public static void startPay(Activity activity, final String params, final IPayResultCallback callback) {
        Log.d("IAppPay", "pay " + params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sPaidKey != null) {
                    callback.onPayResult(PAY_SUCCESS, IAppPayOrderUtils.sign(params, sPaidKey), "paid");
                } else {
                    callback.onPayResult(PAY_UNPAID, null, "unpaid");
                }
            }
        });
    }
}
