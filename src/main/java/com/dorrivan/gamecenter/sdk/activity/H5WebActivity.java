/*
 * Loads a payment page into a WebView in one of two modes, chosen by the "h5" extra. The default
 * mode builds a signed query from the app id, time and pay info, and loads H5Host with it
 * directly. IAP mode sends a similar signed query, plus URL-encoded track data, to IAPH5Host
 * through SdkHttpTask.doGet, then loads the pay_url from the JSON reply. MyWebViewClient sends
 * links that are not http or https to external apps through toLoadInnerApp, which clears
 * isFromGame. After that, each onResume outside IAP mode asks the user to confirm and then queries
 * the order by mOrderId.
 */
package com.dorrivan.gamecenter.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.action.UserAction;
import com.dorrivan.gamecenter.sdk.action.UserActionListener;
import com.dorrivan.gamecenter.sdk.payment.DybPayInfo;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class H5WebActivity extends Activity {
	private static final String TAG = "H5WebActivity";
	private ImageButton imgBtnBack;
	/**
	 * Starts from the intent extra and is cleared whenever an external app is launched; together
	 * with isIapH5 it decides whether onResume prompts.
	 */
	private boolean isFromGame;
	private String mOrderId;
	private boolean isIapH5;
	private String postData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getlayout("activity_h5_web"));
		imgBtnBack = (ImageButton) findViewById(ResourceUtil.getid("img_back"));
		final WebView webView = (WebView) findViewById(ResourceUtil.getid("web_view"));
		// This client is replaced by MyWebViewClient below, which is the one in effect.
		webView.setWebViewClient(new WebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// LOAD_NO_CACHE makes each load go to the network, so a stale payment page is never shown
		// from cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new MyWebViewClient());

		Intent intent = getIntent();
		isIapH5 = intent.getBooleanExtra("h5", false);
		SdkUtil.log(TAG, "isIapH5=" + isIapH5);

		String trackData = intent.getStringExtra("trackData");
		SdkUtil.log(TAG, "trackData=" + trackData);

		isFromGame = intent.getBooleanExtra("isFromGame", false);
		SdkUtil.log(TAG, "isFromGame=" + isFromGame);

		mOrderId = intent.getStringExtra("orderId");
		SdkUtil.log(TAG, "orderId=" + mOrderId);

		DybPayInfo payInfo = (DybPayInfo) intent.getSerializableExtra("payInfo");
		String appID = DybCommonInfo.getCommonInfo().getAppId();
		// The time is turned into a string once and used in both the signature and the query, so
		// the two always match.
		String time = DybCommonInfo.getCommonInfo().getTime() + "";

		if (isIapH5) {
			imgBtnBack.setVisibility(View.GONE);
			// IAP mode signs a different field set from the default mode. The
			// getPayInfoUrlForIapH5 text is appended right after the time value, so any separator
			// must come from that string.
			String sign = SdkUtil.getSignInfo(time, payInfo.getPayInfoSignForIapH5());
			try {
				postData = "app_id=" + appID + "&time=" + time + payInfo.getPayInfoUrlForIapH5() + "&sign=" + sign
						+ "&track_data=" + URLEncoder.encode(trackData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String host = SdkHttpTask.IAPH5Host + "?" + postData;
			// The response reaches the listener; onCheckResponse uses ParseUtil.isResponseFormal
			// to judge whether a reply is valid.
			SdkHttpTask.doGet(getApplicationContext(), null, new SdkHttpListener() {

				@Override
				public void onResponse(String result) {
					try {
						Log.e("H5WebActivity", result);
						JSONObject jsonObject = new JSONObject(result);
						String info = jsonObject.getString("info");
						// PAY_WAY_CLOSE shows close_reason as a toast and leaves the page blank,
						// and SDK_ORDER_SUCCESS loads pay_url. Any other info value does nothing.
						// A missing key throws JSONException, which is only printed.
						if (TextUtils.equals("PAY_WAY_CLOSE", info)) {
							Toast.makeText(getApplicationContext(), jsonObject.getString("close_reason"),
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils.equals("SDK_ORDER_SUCCESS", info)) {
							String payUrl = jsonObject.getString("pay_url");
							webView.loadUrl(payUrl);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancelled() {

				}

				@Override
				public boolean onCheckResponse(String result) {
					if (ParseUtil.isResponseFormal(result)) {
						return true;
					} else {
						return false;
					}
				}
			}, host);

		} else {

			String sign = SdkUtil.getSignInfo(time, payInfo.getPayInfoSign());
			// The query has the same layout as in IAP mode but without track_data, and the page is
			// loaded at once instead of being fetched first.
			postData = "app_id=" + appID + "&time=" + time + payInfo.getPayInfoUrl() + "&sign=" + sign;
			String host = SdkHttpTask.H5Host + "?" + postData;
			SdkUtil.log(TAG, "host:" + host);
			webView.loadUrl(host);
		}
	}

	public void onWebBack(View v) {
		finish();
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// rlt stays true for every scheme except http and https, so the WebView never loads
			// those links itself, even when the matching app is missing.
			boolean rlt = true;
			Log.d(TAG, "url=" + url);
			// A weixin link with the app missing shows a string-resource toast; an alipays link
			// with the app missing does nothing at all.
			if (url.startsWith("weixin://wap/pay?")) {
				if (SdkUtil.isWeixinAvilible(getApplicationContext())) {
					toLoadInnerApp(url);
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									ResourceUtil.getstring("dyb_not_installed_wechat")),
							Toast.LENGTH_SHORT).show();
				}
			} else if (url.startsWith("alipays://platformapi/startApp?")) {
				if (SdkUtil.isAlipayAvaliable(getApplicationContext())) {
					toLoadInnerApp(url);
				}
			} else if (url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("http://")) {
				rlt = super.shouldOverrideUrlLoading(view, url);
			} else {
				// Any other scheme is handed to an external app with no availability check;
				// toLoadInnerApp catches and ignores any failure.
				toLoadInnerApp(url);
			}
			return rlt;
		}
	}

	private void toLoadInnerApp(String url) {
		try {
			// This is cleared before launching, so on return onResume shows the confirmation
			// dialog unless in IAP mode.
			isFromGame = false;
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse(url));
			it.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing the component and selector leaves the choice of target to the data URI and
			// the BROWSABLE category.
			it.setComponent(null);
			it.setSelector(null);
			startActivity(it);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When isFromGame came in as true, the first onResume after onCreate shows no dialog. When
		// it came in false, the dialog appears at once.
		if (!isFromGame && !isIapH5) {
			new AlertDialog.Builder(this).setMessage("请确认是否支付完成")
					.setPositiveButton("支付完成", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							queryPayResult();
						}
					}).setNegativeButton("支付遇到问题", null).show();
		}
	}

	private void queryPayResult() {
		// The result only goes to the log, and the activity stays open either way.
		UserAction.onQueryPayResult(mOrderId, new UserActionListener() {

			@Override
			public void onSuccess(Object obj) {
				SdkUtil.log(TAG, "支付成功");
			}

			@Override
			public void onFailed(Object obj) {
				SdkUtil.log(TAG, "支付取消");
			}
		});
	}

}
