/*
 * Posts one ad feedback report on a background thread, turning positional string arguments into
 * named form fields. The first 17 arguments are always read, and more than 17 adds the eight event
 * fields from the longer AdAction calls. The report goes to the host in system property
 * dyb.ad.host, or to the built-in default.
 */
package com.dorrivan.gamecenter.sdk.pay;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * 游戏广告监测
 *
 */
public class DybAdFeedbackTask extends AsyncTask<String, Integer, String>{

	/** System property that points the feedback at another host, such as a server on this machine. */
	public static final String HOST_PROPERTY = "dyb.ad.host";
	private static final String DYB_AD_HOST = "https://api.ad.feedback.example/game_feedback_v3.php?";
	public static final String MOBILEAPP_ACTIVITE = "MOBILEAPP_ACTIVITE";
	public static final String MOBILEAPP_REG = "MOBILEAPP_REG ";
	public static final String MOBILEAPP_LOGIN = "MOBILEAPP_LOGIN";
	public static final String MOBILEAPP_COST  = "MOBILEAPP_COST";
	public static final String MOBILEAPP_EXIT  = "MOBILEAPP_EXIT ";

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("game_id", params[0]);
		map.put("app_name", params[1]);
		map.put("conv_type", params[2]);
		map.put("app_type", params[3]);
		map.put("device1", params[4]);
		map.put("device2", params[5]);
		map.put("device3", params[6]);
		map.put("os_version", params[7]);
		map.put("resolution", params[8]);
		map.put("manufacturer", params[9]);
		map.put("device_type", params[10]);
		map.put("carrier", params[11]);
		map.put("network_type", params[12]);
		map.put("ip", params[13]);
		map.put("time", params[14]);
		map.put("sign", params[15]);
		map.put("ad_id", params[16]);
		
		// AdAction passes either 17 or 25 values; the 25-value form fills indices 17 to 24.
		if(params.length > 17){
			map.put("server_id", params[17]);
			map.put("user_id", params[18]);
			map.put("player_id", params[19]);
			map.put("level", params[20]);
			map.put("rmb", params[21]);
			map.put("pay_type", params[22]);
			map.put("currency_type", params[23]);
			map.put("order_number", params[24]);
		}
		
		// The reply from postFeedback becomes this task's result.
		return DybAdHttpUtils.postFeedback(map, System.getProperty(HOST_PROPERTY, DYB_AD_HOST));
	}

}
