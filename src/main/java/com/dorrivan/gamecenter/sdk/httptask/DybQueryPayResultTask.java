/*
 * Asks the server for the payment result of one order and reports it through
 * DybQueryPayResultListener. Context, order id and base url are fixed at construction, so each
 * instance queries a single order. queryPayResult appends app id, time, order id and a signature,
 * sends a GET, and maps the JSON "status" field to onSuccess or onFailed. The SdkHttpTask handle
 * is kept in a field and passed back into the next doGet.
 */
package com.dorrivan.gamecenter.sdk.httptask;

import android.content.Context;

import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DybQueryPayResultTask {
    private String mOrderId;
    private Context mContext;
    private String mUrl;
    private SdkHttpTask mSdkHttpTask;

    public interface DybQueryPayResultListener {
        void onSuccess();

        void onFailed(String errorMsg);
    }


    public DybQueryPayResultTask(Context context, String order_id, String url) {
        mContext = context;
        mOrderId = order_id;
        mUrl = url;
    }

    /**
     * 从服务器上获取支付结果
     *
     * @param queryPayResultListener
     */
    public void queryPayResult(final DybQueryPayResultTask.DybQueryPayResultListener queryPayResultListener) {

        // Without a listener no request is sent.
        if (queryPayResultListener == null) {
            SdkUtil.log("DybQueryPayResultTask", "queryPayResultListener is null");
            return;
        }

        String appID = DybCommonInfo.getCommonInfo().getAppId();
        String time = "" + DybCommonInfo.getCommonInfo().getTime();
        // Only the order id is signed along with the time, and it is appended to the query
        // unencoded.
        String sign = SdkUtil.getSignInfo(time, mOrderId);

        String url =
                mUrl
                        + "app_id=" + appID + "&time=" + time
                        + "&order_id=" + mOrderId
                        + "&sign=" + sign;

        mSdkHttpTask = SdkHttpTask.doGet(mContext, mSdkHttpTask, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException when "status" is missing or not a number, which
                    // leads to onFailed with the fixed message below.
                    int status = jsonObject.getInt("status");
                    // Status 0 fails with the server's "info" text and 1 succeeds. Any other value
                    // calls neither method.
                    if (status == 0) {
                        queryPayResultListener.onFailed(jsonObject.getString("info"));
                    } else if (status == 1) {
                        queryPayResultListener.onSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    queryPayResultListener.onFailed("analytic json parameter error");
                }
            }

            @Override
            public void onCancelled() {
                // A cancelled query only clears the handle and calls neither listener method.
                mSdkHttpTask = null;
            }

            @Override
            public boolean onCheckResponse(final String response) {

                return ParseUtil.isResponseFormal(response);
            }
        }, url);
    }
}
