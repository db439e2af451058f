/*
 * Requests an order from the server for a DybPayInfo. It signs the order fields with the current
 * app id and time, sends a GET through SdkHttpTask, and passes the raw response to a
 * DybSdkGoodOrderListener when DybPayInfo.parsePayInfoJson accepts it. The request in flight is
 * held in a field that doCancel uses and both callbacks clear.
 */
package com.dorrivan.gamecenter.sdk.payment;

import android.content.Context;

import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import java.io.Serializable;

public class DybPayInfoTask implements Serializable{

	private static final String TAG = "DybPayInfoTask";

	private SdkHttpTask sSdkHttpTask;

	public static DybPayInfoTask newInstance(){
		return new DybPayInfoTask();
	}
	
	public void doGetGoodOrder(Context context, String url, final DybPayInfo payInfo, final DybSdkGoodOrderListener listener) {
		final String appID = DybCommonInfo.getCommonInfo().getAppId();
		final String time = DybCommonInfo.getCommonInfo().getTime()+"";
		final String sign = SdkUtil.getSignInfo(time, payInfo.getPayInfoSign());
		// The sign covers time plus getPayInfoSign, and the same values go into the query through
		// getPayInfoUrl. The url argument must already end in '?' or '&'.
		url = url + "app_id=" + appID +
				"&time=" + time + payInfo.getPayInfoUrl() + "&sign=" + sign;
		SdkUtil.log(TAG, "doGetGoodOrder url = " + url);

		sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask, new SdkHttpListener() {

			@Override
			public void onResponse(String response) {
				if (payInfo.parsePayInfoJson(response)) {
					listener.onSuccess(response);
				} else {
					listener.onFailed();
				}
				SdkUtil.log(TAG, "doGetGoodOrder response = " + response);
				sSdkHttpTask = null;
			}

			@Override
			public void onCancelled() {
				listener.onFailed();
				sSdkHttpTask = null;
			}

			@Override
			public boolean onCheckResponse(String response) {
				return ParseUtil.isResponseFormal(response);
			}

		}, url);
	}
	
	public boolean doCancel(){
		if (sSdkHttpTask != null) {
			return sSdkHttpTask.cancel(true);
		}
		return false;
	}

}
