/*
 * Callbacks for one HTTP request: response check, response delivery and cancellation.
 */
package com.dorrivan.gamecenter.sdk.utils;

public interface SdkHttpListener {
	public boolean onCheckResponse(String content);

	public void onResponse(String content);

	public void onCancelled();
}
