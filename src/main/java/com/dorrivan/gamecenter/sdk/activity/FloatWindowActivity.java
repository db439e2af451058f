/*
 * Shows a web page in a WebView while the SDK's floating window is hidden, using the same
 * orientation as the activity from DybSdkMatrix.getActivty(). onCreate loads the page and then
 * hides the float window. onCloseH5 shows the window again on that same host activity before
 * finishing, so the hide and the show must stay paired. onRefreshH5 reloads whatever page is
 * current.
 */
package com.dorrivan.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.utils.FloatWindowManager;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;
import com.dorrivan.test.sdk.R;

public class FloatWindowActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Orientation follows the host activity, not this activity's own configuration, so the
		// page opens the same way round as the game screen.
		if (SdkUtil.isScreenOrientationLandscape(DybSdkMatrix.getActivty())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_float_window);

		webView = (WebView) findViewById(R.id.web_view);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		WebSettings webSettings = webView.getSettings();

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);

		String url = "http://www.baidu.com";
		webView.loadUrl(url);
		
		FloatWindowManager.hideFloatWindow(this);
	}

	public void onCloseH5(View view) {
		FloatWindowManager.showFloatWindow(DybSdkMatrix.getActivty());
		finish();
	}

	public void onRefreshH5(View view) {
		webView.reload();
	}

}
