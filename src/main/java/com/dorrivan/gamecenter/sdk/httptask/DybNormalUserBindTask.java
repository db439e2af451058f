/*
 * Runs two GET requests tied to a mobile number and reports results to a
 * DybUserPhoneRegisterTask.DybUserInfoListener. doGuestVerify sends user name, password and
 * bind_mobile and delivers a parsed verification string. doGuestBind sends the password with
 * verify_tokens and verify_code and delivers a parsed DybUserInfo. Both requests write the same
 * SdkHttpTask field, so starting one replaces the stored handle of the other, and doCancel reaches
 * only the most recent.
 */
package com.dorrivan.gamecenter.sdk.httptask;

import android.content.Context;

import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DybNormalUserBindTask {
    private SdkHttpTask sSdkHttpTask;

    public static DybNormalUserBindTask newInstance() {
        return new DybNormalUserBindTask();
    }

    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public void doGuestVerify(Context context, String url, final String uname, final String pwd, final String bind_mobile, final DybUserPhoneRegisterTask.DybUserInfoListener listener) {

        String appID = DybCommonInfo.getCommonInfo().getAppId();
        String time = "" + DybCommonInfo.getCommonInfo().getTime();
        // Signed over the time and uname + pwd + bind_mobile as raw text; the query sends each of
        // these URL-encoded.
        String sign = SdkUtil.getSignInfo(time, uname + pwd + bind_mobile);

        url = url
                + "app_id=" + appID
                + "&time=" + time
                + "&uname=" + encodeParam(uname)
                + "&pwd=" + encodeParam(pwd)
                + "&bind_mobile=" + encodeParam(bind_mobile)
                + "&sign=" + sign;

        sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                String verify = DybUserInfo.parseVerifyJson(response);
                listener.onGotSmsVerify(verify);
                sSdkHttpTask = null;
            }

            @Override
            public void onCancelled() {
                // A cancel reports an empty string, so listeners can't tell it from an empty parse
                // result by value alone.
                listener.onGotSmsVerify("");
                sSdkHttpTask = null;
            }

            @Override
            public boolean onCheckResponse(final String response) {
                return ParseUtil.isResponseFormal(response);
            }
        }, url);
    }

    public void doGuestBind(Context context, String url, final String pwd, String verify_tokens, String verify_code, final DybUserPhoneRegisterTask.DybUserInfoListener listener) {

        String appID = DybCommonInfo.getCommonInfo().getAppId();
        String time = "" + DybCommonInfo.getCommonInfo().getTime();
        // The signature joins pwd, verify_tokens and verify_code in that order before encoding.
        String sign = SdkUtil.getSignInfo(time, pwd + verify_tokens + verify_code);

        url = url
                + "app_id=" + appID
                + "&time=" + time
                + "&pwd=" + encodeParam(pwd)
                + "&verify_tokens=" + encodeParam(verify_tokens)
                + "&verify_code=" + encodeParam(verify_code)
                + "&sign=" + sign;

        sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                DybUserInfo dybUserInfo= DybUserInfo.parseUserInfoJson(response);
                listener.onGotUserInfo(dybUserInfo);
                sSdkHttpTask = null;
            }

            @Override
            public void onCancelled() {
                // A cancelled bind still calls back, with null in place of user info.
                listener.onGotUserInfo(null);
                sSdkHttpTask = null;
            }

            @Override
            public boolean onCheckResponse(final String response) {
                return ParseUtil.isResponseFormal(response);
            }
        }, url);
    }


    /**
     * Returns false if no request is held, otherwise the result of cancel(true) on whichever
     * request was started last.
     */
    public boolean doCancel() {
        if (sSdkHttpTask != null) {
            return sSdkHttpTask.cancel(true);
        }

        return false;
    }
}
