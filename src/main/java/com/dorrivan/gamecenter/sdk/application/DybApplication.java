/*
 * Sets up ResourceUtil and BuglySdkUti with the base context once per process, so activities such
 * as H5WebActivity can look up resources through ResourceUtil.
 */
package com.dorrivan.gamecenter.sdk.application;

import android.app.Application;

import com.dorrivan.gamecenter.sdk.utils.BuglySdkUti;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;

public class DybApplication extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
		ResourceUtil.init(getBaseContext());
		BuglySdkUti.initSdk(getBaseContext());
	}
}
