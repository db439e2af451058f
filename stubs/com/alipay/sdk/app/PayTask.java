/*
 * Stand-in for the Alipay SDK's pay task (an outside billing service). It answers unpaid (result
 * status 4000); only a test's own call to setPaid makes it answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean sPaid = false;

    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * Shows no payment page, unlike Alipay's payV2.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", sPaid ? "9000" : "4000");
        result.put("memo", sPaid ? "paid" : "unpaid");
        result.put("result", orderInfo);
        Log.d("PayTask", "pay " + orderInfo + " -> " + result.get("resultStatus"));
        return result;
    }
}
