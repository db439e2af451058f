/*
 * Receives iPay outcomes from DybPayUtils; failure codes are SDK codes plus 10000.
 */
package com.dorrivan.gamecenter.sdk.pay;

public interface DybSdkPayListener {

	public abstract void onSuccess();

	public abstract void onFailed(int errorCode, String message);	
}
