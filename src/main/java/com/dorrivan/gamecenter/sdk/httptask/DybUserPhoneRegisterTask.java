/*
 * Sends the two signed GET requests of phone registration: one for an SMS verify result for a
 * mobile number, and one submitting name, password, verify token and code. Each method reads
 * shared values from DybCommonInfo, signs the time with the concatenated fields through
 * SdkUtil.getSignInfo, and appends the query to the given url. The first request reports through
 * onGotSmsVerify and the second through onGotUserInfo. As in the login task, sSdkHttpTask tracks
 * the latest request for doCancel and is cleared when a response or a cancellation arrives.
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

public class DybUserPhoneRegisterTask {

	public static DybUserPhoneRegisterTask newInstance() {
		return new DybUserPhoneRegisterTask();
	}

	/**
	 * Null input becomes the text "null". Every Java platform supports UTF-8, so the fallback that
	 * returns the raw text does not run.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public void doRegisterMobile(Context context, String url,String mobile,
			final DybUserInfoListener listener) {

		String app_id = DybCommonInfo.getCommonInfo().getAppId();
		String time = DybCommonInfo.getCommonInfo().getTime() + "";
		// Only the time and the mobile number are signed, and the mobile number goes into the
		// query unencoded, unlike the user fields of doRegisterVerify.
		String sign  = SdkUtil.getSignInfo(time,mobile);

		url += "app_id=" + app_id + "&time=" + time + "&mobile=" + mobile
				+ "&sign=" + sign;
		SdkUtil.log("SdkUtil", "doRegisterMobile url "+url);
		sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask,
				new SdkHttpListener() {

					public void onResponse(String result) {
						SdkUtil.log("SdkUtil", "doRegisterMobile response "+result);
						// The string parsed from the reply goes to onGotSmsVerify; onGotUserInfo
						// is never called on this path.
						String verify = DybUserInfo.parseVerifyJson(result);
						listener.onGotSmsVerify(verify);
						sSdkHttpTask = null;
					}

					@Override
					public void onCancelled() {
						// Cancellation is reported as an empty string, not null.
						listener.onGotSmsVerify("");
						sSdkHttpTask = null;
					}

					@Override
					public boolean onCheckResponse(String response) {
						return ParseUtil.isResponseFormal(response);
					}

				}, url);

	}

	public void doRegisterVerify(Context context, String url, String uname,
			String pwd, String verify_tokens, String verify_code,
			final DybUserInfoListener listener) {

		String appID = DybCommonInfo.getCommonInfo().getAppId();
		String time = DybCommonInfo.getCommonInfo().getTime() + "";
		String deviceID = DybCommonInfo.getCommonInfo().getDeviceId();
		String channel = DybCommonInfo.getCommonInfo().getChannel();
		String sub_channel = DybCommonInfo.getCommonInfo().getSubChannel();
		// The order is uname, pwd, verify_tokens, verify_code, then device id, channel and
		// sub-channel, with no separators. The four user fields are signed raw but sent encoded:
		// uname "a b" is signed as "a b" and sent as "a+b".
		String sign = SdkUtil.getSignInfo(time,uname+pwd+verify_tokens+verify_code+deviceID+
				channel+sub_channel);

		url += "app_id=" + appID + "&time=" + time + "&uname=" + encodeParam(uname)
				+ "&pwd=" + encodeParam(pwd) + "&verify_tokens=" + encodeParam(verify_tokens)
				+ "&verify_code=" + encodeParam(verify_code) + "&device_id=" + deviceID
				+ "&channel=" + channel + "&sub_channel=" + sub_channel
				+ "&sign=" + sign;

		sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask,
				new SdkHttpListener() {
					public void onResponse(String result) {
						DybUserInfo userinfo = DybUserInfo
								.parseUserInfoJson(result);
						listener.onGotUserInfo(userinfo);
						sSdkHttpTask = null;
					}

					public void onCancelled() {
						// Cancellation yields a null user here, so the listener must handle null
						// on this callback too.
						listener.onGotUserInfo(null);
						sSdkHttpTask = null;
					}

					@Override
					public boolean onCheckResponse(String response) {
						return ParseUtil.isResponseFormal(response);
					}
				}, url);

	}

	/**
	 * Shared by both request methods. A second request overwrites the reference, which leaves the
	 * earlier request out of doCancel's reach.
	 */
	private SdkHttpTask sSdkHttpTask = null;

	public boolean doCancel() {
		return (sSdkHttpTask == null ? false : sSdkHttpTask.cancel(true));
	}

	/**
	 * One listener type serves both requests; each request calls only its own matching callback.
	 */
	public interface DybUserInfoListener {
		public void onGotUserInfo(DybUserInfo result);
		public void onGotSmsVerify(String result);
	}
	public interface UserBaseDlgListener {
		public void onVerifyServer(String result);			
		public void onRegisterServer(String uname,String pwd,String tokens);
	}

}
