package com.dorrivan.gamecenter.sdk.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET request to the SDK's web server. The body is read on a background thread; on the UI thread
 * a reply that passes onCheckResponse goes to onResponse, anything else to onCancelled.
 */
public class SdkHttpTask extends AsyncTask<String, Integer, String> {

	/** System property that points requests at another web host, such as a server on this machine. */
	public static final String HOST_PROPERTY = "dyb.sdk.host";
	private static final String FORMAL_HOST = "https://sdk1.paycenter.example/";

	public static String webHost = FORMAL_HOST;
	public static String IAPH5Host = FORMAL_HOST + "sdk_iap_h5_orders.php";
	public static String H5Host = FORMAL_HOST + "sdk_h5_orders.php";

	private Context mContext;
	private SdkHttpListener mListener;

	public SdkHttpTask(Context context) {
		mContext = context;
	}

	public static void initWebHttps(int debugMode) {
		// debugMode is not read. The host comes from dyb.sdk.host when that is set, otherwise the
		// formal host, and both order URLs are rebuilt from it.
		webHost = System.getProperty(HOST_PROPERTY, FORMAL_HOST);
		IAPH5Host = webHost + "sdk_iap_h5_orders.php";
		H5Host = webHost + "sdk_h5_orders.php";
	}

	public static SdkHttpTask doGet(Context context, SdkHttpTask previous, SdkHttpListener listener, String url) {
		if (previous != null) {
			// A cancelled task reports through onCancelled instead of onPostExecute, so its
			// listener never gets onResponse.
			previous.cancel(true);
		}
		SdkHttpTask task = new SdkHttpTask(context);
		task.mListener = listener;
		// A relative path is prefixed with webHost as it stands at this call, so changing webHost
		// affects only later requests.
		task.execute(url.startsWith("http://") || url.startsWith("https://") ? url : webHost + url);
		return task;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
			// Any status other than 200 counts as failure, redirects included.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			SdkUtil.log("SdkHttpTask", "request failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result means the request or its status failed.
		if (result != null && mListener.onCheckResponse(result)) {
			mListener.onResponse(result);
		} else {
			mListener.onCancelled();
		}
	}

	@Override
	protected void onCancelled(String result) {
		// The null check covers tasks made with the public constructor, which have no listener.
		if (mListener != null) {
			mListener.onCancelled();
		}
	}
}
