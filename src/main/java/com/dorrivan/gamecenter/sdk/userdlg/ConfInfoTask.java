/*
 * Fetches configuration over HTTP GET and hands three fields to a ConfInfoListener. doGetConfInfo
 * appends the app id, time, channel and a signature built from time and channel to the given url.
 * It then starts an SdkHttpTask whose listener parses the JSON reply. doCancel cancels that task
 * if one is still held. The sSdkHttpTask field is the only state, and it is cleared when a reply
 * is parsed or the request is cancelled.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.content.Context;

import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ConfInfoTask {

    /**
     * Current request; null when none has started or after a parsed reply or a cancellation has
     * been handled.
     */
    private SdkHttpTask sSdkHttpTask = null;

    public static ConfInfoTask newInstance() {
        return new ConfInfoTask();
    }


    public void doGetConfInfo(Context context, String url, final ConfInfoListener listener) {

        String appID = DybCommonInfo.getCommonInfo().getAppId();
        String time = "" + DybCommonInfo.getCommonInfo().getTime();
        String channel = DybCommonInfo.getCommonInfo().getChannel();
        String sign = SdkUtil.getSignInfo(time, channel);

        // Parameters are appended with no separator before app_id, so url must already end in '?'
        // or '&'.
        String fullUrl = url
                + "app_id=" + appID
                + "&time=" + time
                + "&channel=" + channel
                + "&sign=" + sign;
        SdkUtil.log("UserExitGameDlg", "url = " + fullUrl);

        sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask, new SdkHttpListener() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject josnObject = new JSONObject(response);
                    // A nonzero status means data is present and the three ad_ fields are read; a
                    // status of 0 reports three nulls. Missing keys or malformed JSON throw
                    // JSONException, which is only printed, so the listener is not called in that
                    // case.
                    int isConf = josnObject.getInt("status");
                    if (isConf != 0) {
                        JSONObject joData = new JSONObject(response).getJSONObject("data");
                        String bbs = joData.getString("ad_bbs");
                        String imgUrl = joData.getString("ad_img");
                        String ad_link = joData.getString("ad_link");
                        SdkUtil.log("UserExitGameDlg", "onResponse = " + response);
                        listener.onConfInfoBack(bbs, imgUrl, ad_link);
                        sSdkHttpTask = null;
                    } else {
                        listener.onConfInfoBack(null, null, null);
                        sSdkHttpTask = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled() {
                sSdkHttpTask = null;
            }

            @Override
            public boolean onCheckResponse(String response) {
                // Lets ParseUtil judge whether the raw body has the expected reply format before
                // it is treated as a response.
                return ParseUtil.isResponseFormal(response);
            }
        }, fullUrl);
    }

    /**
     * Returns the result of cancel(true) on the held task, or false when no task is held.
     */
    public boolean doCancel() {
        if (sSdkHttpTask != null) {
            return sSdkHttpTask.cancel(true);
        }

        return false;
    }
}
