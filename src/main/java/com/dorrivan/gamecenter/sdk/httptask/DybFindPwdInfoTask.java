/*
 * Sends the two password-recovery GET requests and reports results to a
 * DybUserPhoneRegisterTask.DybUserInfoListener. doFindPwdVerify sends a user name and delivers a
 * parsed verification string. doResetPwd sends the new password, verify tokens and code and
 * delivers a parsed DybUserInfo. Both append app id, current time, URL-encoded fields and a
 * signature straight onto the caller's url, so that url must already end where parameters can
 * start, such as after "?". One shared SdkHttpTask field holds the request in flight: each
 * callback clears it, and doCancel uses it to abort.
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

public class DybFindPwdInfoTask {
    private SdkHttpTask sSdkHttpTask;

    public static DybFindPwdInfoTask newInstance() {
        return new DybFindPwdInfoTask();
    }

    /**
     * String.valueOf turns a null argument into the text "null" before encoding. If UTF-8 is
     * reported as unsupported, the raw text goes out unencoded. Example: "a b&c" becomes
     * "a+b%26c".
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * http请求重设密码
     * @param context 上下文
     * @param url http请求连接
     * @param pwd 重设密码
     * @param verify_tokens 校验令牌
     * @param verify_code 验证码
     * @param listener 返回信息监听
     */
    public  void doResetPwd(Context context, String url, final String pwd, String verify_tokens, String verify_code, final DybUserPhoneRegisterTask.DybUserInfoListener listener) {

        String appID = DybCommonInfo.getCommonInfo().getAppId();
        String time = "" + DybCommonInfo.getCommonInfo().getTime();
        // The signature is taken over the time and the raw, unencoded pwd, verify_tokens and
        // verify_code joined in that order, while the query carries their encoded forms.
        String sign = SdkUtil.getSignInfo(time, pwd + verify_tokens + verify_code);

        url = url
                + "app_id=" + appID
                + "&time=" + time
                + "&pwd=" + encodeParam(pwd)
                + "&verify_tokens=" + encodeParam(verify_tokens)
                + "&verify_code=" + encodeParam(verify_code)
                + "&sign=" + sign;

        // 日志中隐藏密码
        SdkUtil.log("UserFindPwdDlg", "UserFindPwdDlg url = " + url.replace("&pwd=" + encodeParam(pwd), "&pwd=***"));
        // The current handle goes in with the listener and url, and the returned task is stored so
        // doCancel can reach it.
        sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                SdkUtil.log("UserFindPwdDlg", "UserFindPwdDlg response = " + response);
                DybUserInfo dybUserInfo= DybUserInfo.parseUserInfoJson(response);
                listener.onGotUserInfo(dybUserInfo);
                // Clearing the handle after delivery makes a later doCancel return false instead
                // of acting on a finished task.
                sSdkHttpTask = null;

            }

            @Override
            public void onCancelled() {
                // A cancelled reset still calls back, with null, so listeners must handle a null
                // user info.
                listener.onGotUserInfo(null);
                sSdkHttpTask = null;
            }

            @Override
            public boolean onCheckResponse(final String response) {
                // Whether a body counts as a proper response is decided by
                // ParseUtil.isResponseFormal, for both requests of this class.
                return ParseUtil.isResponseFormal(response);
            }
        }, url);
    }

    /**
     * http请求找回验证
     * @param context 上下文
     * @param url http请求连接
     * @param uname 用户名
     * @param listener 返回信息监听
     */
    public void doFindPwdVerify(Context context, String url, final String uname, final DybUserPhoneRegisterTask.DybUserInfoListener listener) {

        String appID = DybCommonInfo.getCommonInfo().getAppId();
        String time = "" + DybCommonInfo.getCommonInfo().getTime();
        // Only the user name is signed here, together with the time.
        String sign = SdkUtil.getSignInfo(time, uname);

        url = url
                + "app_id=" + appID
                + "&time=" + time
                + "&uname=" + encodeParam(uname)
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
                // A cancelled verify request reports an empty string rather than null.
                listener.onGotSmsVerify("");
                sSdkHttpTask = null;
            }

            @Override
            public boolean onCheckResponse(final String response) {
                return ParseUtil.isResponseFormal(response);
            }
        }, url);
    }

    /**
     * Returns false when no request is stored. Otherwise it returns the result of cancel(true) on
     * the stored task, which also asks to interrupt it.
     */
    public boolean doCancel() {
        if (sSdkHttpTask != null) {
            return sSdkHttpTask.cancel(true);
        }

        return false;
    }
}
