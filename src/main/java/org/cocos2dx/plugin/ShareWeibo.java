/*
 * Shares to Weibo through the Weibo SDK, logging in through SSO first when no access token is
 * available. configDeveloperInfo overwrites the static app key and redirect URL that every later
 * AuthInfo uses. share prefers a token saved by an earlier login to the caller's. If it has none,
 * it keeps the request in m_shareInfo and calls login, and AuthListener replays that request once
 * a valid token has been saved. The hosting activity must pass onActivityResult on so the SSO
 * handler can finish, and mContext must be an Activity.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.InputStream;
import java.util.Hashtable;

public class ShareWeibo implements InterfaceShare, InterfaceUser{
	private boolean mIsInited = false;
	private Context mContext;
	ShareWeibo mAdapter;
	public ShareWeibo(Context context) {
		mIsInited = true;
		mContext = context;
		mAdapter = this;
	}
	
	private void showToastTips(final String tips) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, tips, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Static and overwritten by configDeveloperInfo, so the last configured key applies to every
	 * instance.
	 */
	public static String APP_KEY     = "YOUR_WEIBO_APP_KEY";  // 应用的APP_KEY
	/**
	 * 微博Web授权页面的地址。
	 */
	public static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	/**
	 * Scope 授权范围。
	 * <p>
	 * 代表应用的全部权限
	 */
	public static final String  SCOPE = "all";
	
	/**
	 * A share request waiting for login; share sets it when it has no token, and it is cleared
	 * after AuthListener replays it or authorization fails.
	 */
	private  Hashtable<String, String> m_shareInfo;
	/**
	 * Holds accessToken and userId after a successful login, read through getValue.
	 */
	private Hashtable<String, String> m_values = new Hashtable<String, String>();
	
	private AuthInfo mAuthInfo;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private SsoHandler mSsoHandler;
	private  Oauth2AccessToken mAccessToken;
	
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {	
		// Either value becomes null if its key is missing from cpInfo.
		APP_KEY     = cpInfo.get("appKey");  // 应用的APP_KEY
		REDIRECT_URL = cpInfo.get("redirectUri");
	}
	
	@Override
	public void share(Hashtable<String, String> cpInfo) {		
		String sToken = cpInfo.get("accessToken");
		String sType = cpInfo.get("shareType");
		String sTitle = cpInfo.get("title");
		String sDescription = cpInfo.get("description");
		String sFile = cpInfo.get("file");
		String sText = cpInfo.get("text");
		if(sText == null) sText ="";
		// 优先使用登录后保存的 accessToken
		if(!getValue("accessToken").equals(""))
		{
			sToken = getValue("accessToken");
		}
		// TextUtils.isEmpty treats both null and "" as no token; either case starts login with
		// this request saved.
		if (TextUtils.isEmpty(sToken)) {
			m_shareInfo = cpInfo;
			login();
        }
		else {  
			// A new share API is created and registered on every send.
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, APP_KEY);
	    	mWeiboShareAPI.registerApp();
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
			// Only shareType "3" fills the message; other types send it with neither image nor
			// text.
			if(sType.equals("3"))
			{
				Bitmap bmp=BitmapFactory.decodeFile(sFile);
				if(bmp == null)
				{
					String temp = sFile;
					try{
						int n=temp.indexOf("assets");
						// As in the Wechat plugin, the asset path is what follows "assets/".
						if(n>=0)
							temp = temp.substring(n + 7);
						InputStream is = mContext.getAssets().open(temp);
						bmp=BitmapFactory.decodeStream(is);
						is.close();
					}catch (Exception e)
					{
						Log.e("ShareWeibo",e.toString());
					}
			    }		    
				if(bmp == null )
				{
					showToastTips("无法读取分享图片");
					return ;
				}
		    	ImageObject image = new ImageObject();//初始化一个ImageObject,保存需要分享的图片
		    	image.setImageObject(bmp);
		    	weiboMessage.imageObject = image;
		    	// Text is attached only when non-empty, with the optional "link" appended
		    	// directly: text "Score 10 " and link "L" give "Score 10 L".
		    	if(sText.length() > 0)
		    	{
		    		TextObject textObject = new TextObject();
		 	        String link ="";
		        	if(cpInfo.get("link") != null)
		        		link = cpInfo.get("link");
		        	textObject.text = sText + link;
		    		weiboMessage.textObject = textObject;
		    	}
			}			
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		        request.transaction = String.valueOf(System.currentTimeMillis());
		        request.multiMessage = weiboMessage;		        
		        AuthInfo authInfo = new AuthInfo(mContext, APP_KEY, REDIRECT_URL, SCOPE);
		   
		  // The token and auth info go along with the request; the listener's callbacks are empty,
		  // so no share result is reported back.
		  mWeiboShareAPI.sendRequest((Activity) mContext, request, authInfo, sToken, new
		            WeiboAuthListener() {	
		    			@Override
		    			public void onWeiboException( WeiboException e ) {
		    			}
		    
		    			@Override
		    			public void onComplete( Bundle bundle ) {		    
		    			}
		    
		    			@Override
		    			public void onCancel() {
		    			}
		            }); 
		}
	}

	@Override
	public void setDebugMode(boolean debug) {
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}
	
	/**
	 * Must be called from the activity's onActivityResult; it does nothing until login has created
	 * mSsoHandler.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
	
	@Override
	public void login() {

		// 快速授权
		mAuthInfo = new AuthInfo(mContext, APP_KEY, REDIRECT_URL, SCOPE);
		// Replaces any earlier handler, so only the latest login receives onActivityResult.
		mSsoHandler = new SsoHandler((Activity)mContext, mAuthInfo);
		mSsoHandler.authorize(new AuthListener());

	}
	
	/**
	 * Returns "" for unknown keys, so callers such as share can call equals on the result without
	 * checking for null.
	 */
	public String getValue(String key)
	{
		String result = "";
		try {
			if(m_values.containsKey(key))
				result =  m_values.get(key);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public void logout() {
	}

	@Override
	public boolean isLogined() {
		return false;
	}

	@Override
	public String getSessionID() {
		return null;
	}
	
	/**
	 * Receives SSO results. A valid session saves the token and user id and then replays any
	 * pending share, which now finds the saved token and sends.
	 */
	class  AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken( values );
			String phoneNum =  mAccessToken.getPhoneNum();
					
			if (mAccessToken.isSessionValid()) {
				m_values.put("accessToken",mAccessToken.getToken());
				m_values.put("userId", mAccessToken.getUid());
				if(m_shareInfo != null)
				{
					m_shareInfo.put("acessToken",mAccessToken.getToken());
					share(m_shareInfo);
					m_shareInfo = null;
				}
			} else {
		        // An invalid session shows an error toast, with any "code" value from the bundle
		        // added, and drops the pending share.
		        String code = values.getString( "code" );
		        String message = "微博授权错误:";
		        if ( !TextUtils.isEmpty( code ) ) {
		            message = message + "\nObtained the code: " + code;
		        }
		        showToastTips(message);
		        m_shareInfo = null;
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
		
	}
}
