/*
 * Sets up crash reporting through CrashReport at startup, tagging reports with the channel from
 * the shared common info and the version text read from the sdk_version string resource.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.content.Context;

import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglySdkUti {

    private static final String APP_ID = "YOUR_BUGLY_APP_ID";

    public static void initSdk(Context context) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(DybCommonInfo.getCommonInfo().getChannel());
        strategy.setAppVersion(context.getString(ResourceUtil.getstring("sdk_version")));
        CrashReport.initCrashReport(context, APP_ID, true, strategy);
    }
}
