/*
 * A callback type with one no-argument method, exit.
 */
package com.dorrivan.gamecenter.sdk.listener;

public interface DybSdkExitListener {
	public void exit();
}
