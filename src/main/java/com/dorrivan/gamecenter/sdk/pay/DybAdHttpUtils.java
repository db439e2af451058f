/*
 * Posts a map of fields as a URL-encoded form and reads the whole reply as UTF-8 text. Any
 * exception, from encoding, connecting or reading, is logged and turned into a null, so a null
 * check is the only failure handling a caller needs.
 */
package com.dorrivan.gamecenter.sdk.pay;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class DybAdHttpUtils {

	/**
	 * Sends the fields as a form POST and returns the reply, or null when the request fails.
	 */
	public static String postFeedback(Map<String, String> map, String url) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// The ampersand goes before every pair but the first, so {a=1, b=x y} becomes
				// a=1&b=x+y.
				if (body.length() > 0) {
					body.append('&');
				}
				// A null value is sent as key= with nothing after it; a null key makes URLEncoder
				// throw, which ends in the null return.
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws here for an error status such as 404 or 500, so those
			// replies also return null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			in.close();
			Log.d("DybAdHttpUtils", "feedback reply " + reply);
			return reply.toString("UTF-8");
		} catch (Exception e) {
			Log.e("DybAdHttpUtils", "feedback failed: " + e);
			return null;
		}
	}
}
