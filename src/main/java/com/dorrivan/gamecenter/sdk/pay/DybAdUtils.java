package com.dorrivan.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dorrivan.gamecenter.sdk.utils.USerUtil;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;

/**
 * Device and network facts for the ad feedback, and its sign.
 */
public class DybAdUtils {

	/** The MAC address of wlan0, or "" when there is none. */
	public static String getWifiMac() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Only wlan0 counts, and only when it reports a hardware address. The first such
				// interface wins.
				if ("wlan0".equals(ni.getName()) && mac != null) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						// Each byte becomes two lower-case hex digits joined by colons, e.g.
						// {0x0a, 0xff} gives "0a:ff".
						sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The screen size, as "width*height" in pixels. */
	public static String getDisplayInformation(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getCarrier(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = tm.getNetworkOperatorName();
		return carrier == null ? "" : carrier;
	}

	/** "wifi", "mobile" or "none". */
	public static String getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected network that is not Wi-Fi is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/** The IP address that the SDK saved at init. */
	public static String getIpAddressString(Context context) {
		return USerUtil.getIp(context);
	}

	/** Seconds since the epoch. */
	public static String getTime() {
		// Integer division drops the milliseconds, e.g. 12345678 ms gives "12345".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The values, sorted and joined; a null counts as "". */
	public static String sortKey(String... values) {
		String[] sorted = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			sorted[i] = values[i] == null ? "" : values[i];
		}
		// Sorting makes the result independent of argument order: ("b", "a") and ("a", "b") both
		// give "ab". Nulls become "", sort first and add nothing.
		Arrays.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (String value : sorted) {
			sb.append(value);
		}
		return sb.toString();
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String encodeByMD5(String text) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every Java platform must provide both MD5 and UTF-8, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
