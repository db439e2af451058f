/*
 * Builds signed GET requests for account login and guest registration, and passes each parsed
 * reply to a caller's listener. Both methods read shared values from the DybCommonInfo singleton,
 * sign the time plus concatenated request fields through SdkUtil.getSignInfo, and append the query
 * to the given url. The sSdkHttpTask field tracks the latest request for doCancel and is cleared
 * in both callbacks.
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

public class DybUserLoginInfoTask {
	
	public static DybUserLoginInfoTask newInstance() {
		return new DybUserLoginInfoTask();
	}

	/**
	 * String.valueOf turns null into the text "null" before UTF-8 percent-encoding. The fallback
	 * of returning the text unencoded cannot trigger, since every Java platform supports UTF-8.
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
	 * The url must already end with "?" or "&", because the query is appended with no separator.
	 * Only uname and pwd are encoded in the query; the other values are appended as they are.
	 */
	public void doUserLogin(Context context, String url, String uname,
			 String pwd, final DybUserLoginInfoListener listener) {

		String appID = DybCommonInfo.getCommonInfo().getAppId();
		String time = DybCommonInfo.getCommonInfo().getTime() +"";
		String deviceID = DybCommonInfo.getCommonInfo().getDeviceId();
		String channel = DybCommonInfo.getCommonInfo().getChannel();
		String sub_channel = DybCommonInfo.getCommonInfo().getSubChannel();
		// Fields are joined without separators, so uname "ab", pwd "cd" and device id "X" give a
		// second argument starting "abcdX". The raw values are signed, not the encoded ones.
		String sign  = SdkUtil.getSignInfo(time, uname+pwd+deviceID+channel+sub_channel);

		url += "app_id=" + appID + "&time=" + time + "&uname=" + encodeParam(uname)
				+ "&pwd=" + encodeParam(pwd) + "&device_id=" + deviceID + "&channel="
				+ channel + "&sub_channel=" + sub_channel + "&sign=" + sign;
		
		sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask, new SdkHttpListener() {
			public void onResponse(String result) {
				DybUserInfo userinfo = DybUserInfo.parseUserInfoJson(result);
				listener.onGotUserInfo(userinfo);
				// Clearing the field once the listener has been told makes a later doCancel return
				// false.
				sSdkHttpTask = null;
			}
			public void onCancelled(){
				// Cancellation reaches the listener as a null user, so listeners must handle null.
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
	 * Follows doUserLogin without credentials: after the time, only device id, channel and
	 * sub-channel are signed, and the query has no uname or pwd.
	 */
	public void doGuestRegister(Context context, String url, final DybUserLoginInfoListener listener) {

		String appID = DybCommonInfo.getCommonInfo().getAppId();
		String time = DybCommonInfo.getCommonInfo().getTime() +"";
		String deviceID = DybCommonInfo.getCommonInfo().getDeviceId();
		String channel = DybCommonInfo.getCommonInfo().getChannel();
		String sub_channel = DybCommonInfo.getCommonInfo().getSubChannel();
		String sign  = SdkUtil.getSignInfo(time, deviceID+channel+sub_channel);

		url += "app_id=" + appID + "&time=" + time
				+ "&device_id=" + deviceID + "&channel="
				+ channel + "&sub_channel=" + sub_channel + "&sign=" + sign;
		
		sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask, new SdkHttpListener() {
			public void onResponse(String result) {
				DybUserInfo userinfo = DybUserInfo.parseUserInfoJson(result);
				listener.onGotUserInfo(userinfo);
				sSdkHttpTask = null;
			}
			public void onCancelled(){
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
	 * Holds only the newest request from either method. Starting another overwrites it, so
	 * doCancel reaches only the latest one.
	 */
	private SdkHttpTask sSdkHttpTask = null;

	public boolean doCancel() {
		return (sSdkHttpTask == null ? false : sSdkHttpTask.cancel(true));
	}

	public interface DybUserLoginInfoListener {
		public void onGotUserInfo(DybUserInfo result);
	}

}
