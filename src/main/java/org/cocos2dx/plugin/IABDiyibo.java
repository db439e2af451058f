package org.cocos2dx.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.pay.DybSdkPayListener;

import java.util.ArrayList;
import java.util.Hashtable;

@SuppressLint({ "NewApi" })
public class IABDiyibo implements InterfaceIAP{
	public static final String TAG = "IABDiyibo";
	Context mContext = null;
	IABDiyibo mAdapter = null;
	ArrayList<String> mAllProductIdentifiers;
	ArrayList<String> mProductIdentifiers;
	String mCurrencyCode = "";
	String mPayTag;
	boolean mOsInComsumeState = false;
	boolean mIsQueryInventory = false;
	String mZoneID;
	String mAccountID;
	String mPublicKey;
	private boolean mIsInited = false;
	
	public IABDiyibo(Context context) {
		// The context must be an Activity, because payForProduct casts it for executePay.
		mContext = context;
		mIsInited = true;
		mAdapter = this;
	}
	
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// Stores publicKey, zoneID and accountID as given, and any absent key becomes null.
		String publicKey = cpInfo.get("publicKey");
		String zoneID = cpInfo.get("zoneID");
		String accountID = cpInfo.get("accountID");
		mZoneID = zoneID;
		mAccountID = accountID;
		mPublicKey = publicKey;
		mAdapter = this;
	}
	
	@Override
	public void payForProduct(Hashtable<String, String> cpInfo){
		// mPayTag is read only when the posted task runs, so it holds the order ID of the latest
		// call made before that point.
		mPayTag = cpInfo.get("orderId");
		// Each purchase keeps its own Bundle until its posted payment work runs.
		final Bundle bundle=new Bundle();
		bundle.putString("amount", cpInfo.get("price"));
		bundle.putString("app_order_id",cpInfo.get("orderId") );//Order ID
		bundle.putString("app_uid",cpInfo.get("uid"));//CP uid(opend account ID)
		bundle.putString("notify_uri",cpInfo.get("url"));//CP notify uri //payment result callback
		bundle.putString("product_name", cpInfo.get("name"));//product name
		bundle.putString("product_id", cpInfo.get("productId"));//product ID
		bundle.putString("app_username",cpInfo.get("username"));	//user's name
		bundle.putString("app_server", cpInfo.get("server"));//server ID
		bundle.putString("app_userId",cpInfo.get("accountId"));//user ID
		bundle.putString("diyiboShopId", cpInfo.get("diyiboShopId"));
		PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Log.e("call pay for product in java:",mPayTag);

					// Missing metadata keys give empty strings, so the pass-through string then
					// begins with two dashes, e.g. "--42-gem".
					String dybSdkChannel = getMetaDataStringApplication("DYB_SDK_CHANNEL","");
					String dybSdkSubChannel = getMetaDataStringApplication("DYB_SDK_SUBCHANNEL","");
					
					// diyiboShopId and amount must be decimal integer strings: a price of "600" is
					// sent as 600, but "6.00" makes parseInt throw inside the main-thread task.
					// The order time is the current epoch seconds cast to int. The pass-through
					// string joins channel, subchannel, accountId and productId with dashes, e.g.
					// "cn-01-42-gem".
					DybSdkMatrix.executePay((Activity)mContext,//上下文环境
							Integer.parseInt(bundle.getString("diyiboShopId")),//计费点
							Integer.parseInt(bundle.getString("amount")),//计费点金额
							bundle.getString("app_order_id"),//记费点订单号
							(int)(System.currentTimeMillis() / 1000L),//订单日期(单位:秒),
							dybSdkChannel+"-"+dybSdkSubChannel+"-"+bundle.getString("app_userId")+
							"-"+bundle.getString("product_id"),//透传字段
							"",//游戏Id
							"mttd",//开发商ID
							bundle.getString("app_userId"),//开发商用户ID
							mPayListener);
				}
			});
	}

	// The result of executePay, and of a browser payment coming back as dyb://pay, goes to the game.
	private final DybSdkPayListener mPayListener = new DybSdkPayListener(){

		@Override
		public void onSuccess() {
			Log.d(TAG, "excutePay success");
			// 0 reports success and 1 reports failure. The SDK's error index and message only go
			// to the log.
			IAPWrapper.onPayResult(mAdapter, 0,TAG);
		}
		@Override
		public void onFailed(int errorIndex, String errorResp) {
			Log.d(TAG, "excutePay failed, error is" + errorResp);
			IAPWrapper.onPayResult(mAdapter, 1,TAG);
		}
	};

	public void onNewIntent(Intent intent) {
		Uri data = intent.getData();
		if (data != null && "dyb".equals(data.getScheme()) && "pay".equals(data.getHost())) {
			DybSdkMatrix.onStart(mPayListener);
		}
	}

	@Override
	public void setDebugMode(boolean debug) {}
	
	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}

	@Override
	public String getNoneVerifiedReceipt() {
		return null;
	}

	@Override
	public void removeNoneVerifiedReceipt(String transactionIdentifier) {}
	
	public void onResume() {}
	
	public void onPause() {}
	
	public void onPayInSucceeded(int resultCode, String msg) {}
	

	// Returns the default when the manifest has no metadata or lacks the key, and otherwise
	// returns the stored string.
	private String getMetaDataStringApplication(String metaKey, String defaultValue) {
        Bundle metaData = getAppMetaDataBundle(mContext.getPackageManager(), mContext.getPackageName());
        if (null == metaData || !metaData.containsKey(metaKey)) {
            return defaultValue;
        }
        return metaData.getString(metaKey);
    }
    
    // Returns null after logging when the package is not found, so getMetaDataStringApplication
    // then falls back to its default.
    private Bundle getAppMetaDataBundle(PackageManager pm, String packageName) {
        Bundle metaData = null;

        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            metaData = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }

        return metaData;
    }

}
