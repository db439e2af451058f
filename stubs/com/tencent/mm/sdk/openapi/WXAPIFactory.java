/*
 * Stand-in for the WeChat SDK's (an outside sign-in and share service) API factory. The API keeps
 * the app id it registered and the last request sent; WeChat counts as installed only when its
 * package is.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static String sRegisteredAppId;
    private static BaseReq sLastReq;

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                if (id == null || id.length() == 0) {
                    return false;
                }
                sRegisteredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (sRegisteredAppId == null) {
                    return false;
                }
                // Only records the request; the WeChat SDK's sendReq hands it to the WeChat app.
                sLastReq = req;
                Log.d("WXAPI", "sent " + req.getClass().getName());
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }

    public static String getRegisteredAppId() {
        return sRegisteredAppId;
    }

    public static BaseReq getLastReq() {
        return sLastReq;
    }
}
