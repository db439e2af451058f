/*
 * Sends WeChat login-authorization and share requests through the IWXAPI handle that
 * configDeveloperInfo gets from PublicWechat; login, share and isInstalled need that handle to be
 * set first. share loads an image from a file path or the app's assets, attaches it as an image or
 * webpage object with a quarter-size thumbnail, and sends it to a chat or the timeline. Outcomes
 * arrive outside this class through setCurrentPendingState and saveAuthCode. onNativeResume turns
 * the pending state into a result code for ShareWrapper, using mMode to tell a login from a share.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class ShareWechat implements InterfaceShare, InterfaceUser{
    /**
     * Outcomes stored by setCurrentPendingState; onNativeResume reports one of them and then
     * resets the state to NONE.
     */
    public static final int PENDING_STATE_NONE    	= 0;	 
    public static final int PENDING_STATE_CACNCED 	= 1;
    public static final int PENDING_STATE_SUCCESS	= 2;
    public static final int PENDING_STATE_FAILED	= 3;
	private boolean mIsInited = false;
	private Context mContext;
	/**
	 * Static so getInstance can return the most recently constructed instance; it is null until a
	 * constructor runs.
	 */
	static ShareWechat mAdapter = null;

	public static ShareWechat getInstance(){
		return mAdapter;
	}

	public  String m_authCode = null;
	
	public void setCurrentPendingState(int state)
	{
		mCurrentPendingState = state;
	}
	
	public void saveAuthCode(String code){
		m_authCode =  code;
	}
	
	/**
	 * Only "code" is recognised, returning the saved auth code, which is null until saveAuthCode
	 * is called; any other key yields an empty string.
	 */
	public String getValue(String key)
	{
		String result = "";
		if(key.equals("code"))
		{
			return m_authCode;
		}
		return result;
	}
	
	private int mCurrentPendingState = PENDING_STATE_NONE;
	/**
	 * Set to 1 by login and 2 by share; decides which pair of result codes onNativeResume reports.
	 */
	private int mMode = 1;
	/**
	 * Encodes the bitmap as JPEG at quality 50; with needRecycle the bitmap is recycled after
	 * compressing, so the caller must not use it again.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
	    if (needRecycle) {
	        bmp.recycle();
	    }
	 
	    byte[] result = output.toByteArray();
	    try {
	        output.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	 
	    return result;
	}
    private boolean mIsGamePaused = false;
    private String TAG = "ShareWechat";
	
	public ShareWechat(Context context) {
		mIsInited = true;
		mContext = context;
		mAdapter = this;
	}
	public IWXAPI api = null;
	private Hashtable<String,String> m_values = new Hashtable<String,String>();

	/**
	 * Appends the current time in milliseconds, so type "img" at 1000 ms gives "img1000"; a null
	 * type gives the digits alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()): type + System.currentTimeMillis();		
	}
	
	
	/**
	 * Posts the toast to the main thread, so callers on any thread can use it.
	 */
	private void showToastTips(final String tips) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, tips, Toast.LENGTH_LONG).show();
			}
		});
	}
	@Override
	public void share(Hashtable<String, String> cpInfo) {
		// Set first, so onNativeResume reports share codes even when the image cannot be loaded.
		mMode = 2;		
		String sAccessToken = cpInfo.get("accessToken");
		String sType = cpInfo.get("shareType");
		String sTitle = cpInfo.get("title");
		String sDescription = cpInfo.get("description");
		String sFile = cpInfo.get("file");
		String sText = cpInfo.get("text");
		String sScene = cpInfo.get("scene");
		// A missing shareType defaults to "1", the webpage share.
		if(sType == null )
			sType = "1";
		WXMediaMessage msg = new WXMediaMessage();
		// Tries the path as a file first, then as an asset: what follows "assets/" in the path.
		Bitmap bmp=BitmapFactory.decodeFile(sFile);
		if(bmp == null)
		{
			String temp = sFile;
			try{
				// For example "res/assets/a.png" has "assets" at index 4, and 4 + 7 = 11 leaves
				// "a.png"; a path without "assets" is opened as an asset unchanged.
				int n=temp.indexOf("assets");
				if(n>=0)
					temp = temp.substring(n + 7);
				InputStream is = mContext.getAssets().open(temp);
				bmp=BitmapFactory.decodeStream(is);
				is.close();
			}catch (Exception e)
			{
				Log.e("ShareWechat",e.toString());
			}
	    }
		
		if(bmp == null )
		{
			showToastTips("无法读取分享图片");
		}else
		{
			// Type "3" sends the image itself and "1" a link from "link"; any other type leaves
			// mediaObject unset and sends only the thumbnail, title and description.
			if(sType.equals("3"))
			{
				WXImageObject imgObj = new WXImageObject(bmp);
			    msg.mediaObject = imgObj;
			}
			
			if(sType.equals("1"))
			{
				WXWebpageObject homePage  = new WXWebpageObject();
				homePage.webpageUrl = cpInfo.get("link");
				msg.mediaObject = homePage;
			}	
			
			// Each side is divided by four, so 800x600 becomes 200x150; the full-size bitmap is
			// recycled right after.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/4, bmp.getHeight()/4, true);
	    	bmp.recycle();
	    	msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
	    	if(!sTitle.equals(""))
	    		msg.title = sTitle;
	    	if(!sDescription.equals(""))
	    		msg.description = sDescription;   		
	    	SendMessageToWX.Req req = new SendMessageToWX.Req();
	    	req.transaction = buildTransaction("img");
	    	req.message = msg;
	    	// Scene "0" sends to a chat session; any other value posts to the timeline.
	    	if(sScene.equals("0"))
	    		req.scene =  SendMessageToWX.Req.WXSceneSession;
	    	else
	    		req.scene =  SendMessageToWX.Req.WXSceneTimeline;
	    	api.sendReq(req);
		}
	}
	/**
	 * Takes the app id from "appKey"; if registration fails, api keeps its previous value, null on
	 * a fresh instance.
	 */
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {	
			String appId = cpInfo.get("appKey");	
			PublicWechat pWechat = PublicWechat.getSharedInstance();
			boolean result = pWechat.registerApp(mContext, appId);
		    if(result)
		    {
		    	api = pWechat.getWxInterface();
		    }
	}
	
	public boolean isInstalled()
	{
		return api.isWXAppInstalled();
	}

	@Override
	public void login() {	
		mMode = 1;
		// 授权登录
		SendAuth.Req req = new SendAuth.Req();  
		// The answer is not returned here; once the pending state has been set, onNativeResume
		// reports it.
		req.scope = "snsapi_userinfo";
		req.state = "magic_rush";
		api.sendReq(req);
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
     * Only records the pause; onResume clears the flag.
     */
    public void onPause() 
	{
		mIsGamePaused = true;
	}
    
    // 将待处理状态转为结果码回调：mode 1 为登录授权，其他为分享
    public void onNativeResume() {
    	// For a login, success reports 4 while cancel and failure both report 5; for a share,
    	// success reports 0 while cancel and failure report 1. NONE reports nothing.
    	if(mMode == 1)
    	{
    		 if (mCurrentPendingState == PENDING_STATE_CACNCED)
                 ShareWrapper.onShareResult(mAdapter, 5, ""); 
             else if (mCurrentPendingState == PENDING_STATE_SUCCESS)
            	 ShareWrapper.onShareResult(mAdapter, 4,"");
             else if (mCurrentPendingState == PENDING_STATE_FAILED)
            	 ShareWrapper.onShareResult(mAdapter, 5,""); 

    	}else
    	{
    		if (mCurrentPendingState == PENDING_STATE_CACNCED)
    			ShareWrapper.onShareResult(mAdapter, 1, "");
            else if (mCurrentPendingState == PENDING_STATE_SUCCESS)
            	ShareWrapper.onShareResult(mAdapter, 0, "");
            else if (mCurrentPendingState == PENDING_STATE_FAILED)
            	ShareWrapper.onShareResult(mAdapter, 1, ""); 
    	}
        // Reset so that a later resume with no new outcome does not report the same result again.
        mCurrentPendingState = PENDING_STATE_NONE;
    }
    public void onResume()
	{
		mIsGamePaused = false;
	}
}
