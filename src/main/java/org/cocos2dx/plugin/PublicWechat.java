/*
 * Lazily creates one shared holder for a WeChat API object, which stays null until registerApp
 * builds it.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The WeChat API shared by the plugins that use WeChat.
 */
public class PublicWechat {
	private static PublicWechat mInstance = null;
	private IWXAPI mWxApi = null;

	public static PublicWechat getSharedInstance() {
		if (mInstance == null) {
			mInstance = new PublicWechat();
		}
		return mInstance;
	}

	public boolean registerApp(Context context, String appId) {
		// Each call replaces the held API, so getWxInterface returns the one made by the latest
		// registerApp.
		mWxApi = WXAPIFactory.createWXAPI(context, appId, true);
		return mWxApi.registerApp(appId);
	}

	public IWXAPI getWxInterface() {
		return mWxApi;
	}
}
