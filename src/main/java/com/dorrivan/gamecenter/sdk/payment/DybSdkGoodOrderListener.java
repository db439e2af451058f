/*
 * Callback pair for the order request; onSuccess gets the raw response.
 */
package com.dorrivan.gamecenter.sdk.payment;

public interface DybSdkGoodOrderListener {

	void onSuccess(String response);

	void onFailed();
}
