/*
 * Stand-in for Reyun's TrackingIO SDK (an outside analytics service): it keeps each event it is
 * sent, beside ReYunGame's, and logs it.
 */
package com.reyun.sdk;

import android.content.Context;

public class TrackingIO {
    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        ReYunGame.record("tracking init " + appKey + " " + channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        ReYunGame.record("tracking register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        ReYunGame.record("tracking login " + accountId);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        ReYunGame.record("tracking payment " + transactionId + " " + paymentType + " " + currencyType + " " + currencyAmount);
    }
}
