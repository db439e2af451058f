/*
 * Callback pair for the pay-way check; onSuccess gets the raw response.
 */
package com.dorrivan.gamecenter.sdk.payment;

interface DybSdkCheckPayWayListener {

    void onSuccess(String response);

    void onFailed();
}
