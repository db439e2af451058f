/*
 * Sends one account-registration GET request and delivers the parsed DybUserInfo to a
 * DybNormalUserInfoListener. The query carries the user name and password plus the device id,
 * channel and sub-channel held in DybCommonInfo. App id, current time and a signature are appended
 * directly onto the given url. The running SdkHttpTask sits in one field that the callbacks clear
 * and doCancel can abort.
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

public class DybNormalRegisterInfoTask {
    private SdkHttpTask sSdkHttpTask;

    public static DybNormalRegisterInfoTask newInstance() {
        return new DybNormalRegisterInfoTask();
    }

    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Receives the registration result; it is called only from onResponse, never on cancel.
     */
    public interface DybNormalUserInfoListener {
        void onGotUserInfo(DybUserInfo userInfo);
    }

    public void doRegisterVerify(Context context, String url, final String uname, final String pwd, final DybNormalUserInfoListener listener) {

        String appID = DybCommonInfo.getCommonInfo().getAppId();
        String time = "" + DybCommonInfo.getCommonInfo().getTime();
        String deviceId = DybCommonInfo.getCommonInfo().getDeviceId();
        String channel = DybCommonInfo.getCommonInfo().getChannel();
        String sub_channel = DybCommonInfo.getCommonInfo().getSubChannel();
        // The signature covers the time and uname + pwd + deviceId + channel + sub_channel,
        // unencoded and in this order. Device id and both channel values go into the query without
        // URL encoding.
        String sign = SdkUtil.getSignInfo(time, uname + pwd + deviceId + channel + sub_channel);

        url = url
                + "app_id=" + appID
                + "&time=" + time
                + "&uname=" + encodeParam(uname)
                + "&pwd=" + encodeParam(pwd)
                + "&device_id=" + deviceId
                + "&channel=" + channel
                + "&sub_channel=" + sub_channel
                + "&sign=" + sign;

        sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                DybUserInfo dybUserInfo = DybUserInfo.parseUserInfoJson(response);
                listener.onGotUserInfo(dybUserInfo);
                sSdkHttpTask = null;
            }

            @Override
            public void onCancelled() {
                // On cancel only the handle is cleared, and the listener receives no callback.
                sSdkHttpTask = null;
            }

            @Override
            public boolean onCheckResponse(final String response) {
                return ParseUtil.isResponseFormal(response);
            }
        }, url);
    }

    /**
     * Returns false when nothing is stored, otherwise the outcome of cancel(true) on the pending
     * request.
     */
    public boolean doCancel() {
        if (sSdkHttpTask != null) {
            return sSdkHttpTask.cancel(true);
        }

        return false;
    }
}
