package com.dorrivan.gamecenter.sdk.payment;

import com.dorrivan.gamecenter.sdk.utils.ParseUtil;

/**
 * The fields of the pay-way check: channel and sub channel, signed and sent in that order.
 */
public class DybCheckPayWayInfo {

	private String channel;
	private String sub_channel;

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setSubChannel(String subChannel) {
		this.sub_channel = subChannel;
	}

	public String getSignInfo() {
		// A field that was never set is joined as the text "null", both in the sign and in the
		// URL.
		return channel + sub_channel;
	}

	public String getSignInfoUrl() {
		return "&channel=" + channel + "&sub_channel=" + sub_channel;
	}

	public boolean parseCheckPayWayInfoJson(String response) {
		return ParseUtil.isCheckPayWayResponseSucced(response);
	}
}
