/*
 * Builds a signed GET request asking the server which payment route to use, sends it through
 * SdkHttpTask and reports the outcome to a DybSdkCheckPayWayListener. The request in flight is
 * kept in one field so doCancel can stop it, and both completion callbacks clear that field.
 */
package com.dorrivan.gamecenter.sdk.payment;

import android.content.Context;

import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

public class DybCheckPayWayTask {

	private static final String TAG = "DybCheckPayWayTask";

	/**
	 * Holds the running request. It is null before the first call and after a response or
	 * cancellation, and doCancel returns false at those times.
	 */
	private SdkHttpTask sSdkHttpTask;

	public static DybCheckPayWayTask newInstance() {
		return new DybCheckPayWayTask();
	}

	public void doGetCheckPayWay(Context context, String url, final DybCheckPayWayInfo checkPayWayInfo, final DybSdkCheckPayWayListener listener) {
		final String appID = DybCommonInfo.getCommonInfo().getAppId();
		final String time = DybCommonInfo.getCommonInfo().getTime() + "";
		String sign = SdkUtil.getSignInfo(time, checkPayWayInfo.getSignInfo());
		// The caller's url is appended to directly, so it must already end in a query separator
		// such as '?' or '&'.
		url = url + "app_id=" + appID +
				"&time=" + time + checkPayWayInfo.getSignInfoUrl() + "&sign=" + sign;
		SdkUtil.log(TAG, "doGetCheckPayWay url = " + url);

		sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask, new SdkHttpListener() {

			@Override
			public void onResponse(String response) {
				if (checkPayWayInfo.parseCheckPayWayInfoJson(response)) {
					listener.onSuccess(response);
				} else {
					listener.onFailed();
				}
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

	public boolean doCancel() {
		if (sSdkHttpTask != null) {
			return sSdkHttpTask.cancel(true);
		}
		return false;
	}
}
