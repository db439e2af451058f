/*
 * Stand-in for the Weibo SDK's (an outside share service) entry: the API it makes keeps the app
 * key, and each share request sent with its token, for a caller to read back.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {
    private static final List<SendMultiMessageToWeiboRequest> sSent = new ArrayList<SendMultiMessageToWeiboRequest>();
    private static final List<String> sTokens = new ArrayList<String>();

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return appKey != null && appKey.length() > 0;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                sSent.add(request);
                sTokens.add(token);
                Log.d("WeiboShareSDK", "share sent with token " + token);
                return true;
            }
        };
    }

    public static List<SendMultiMessageToWeiboRequest> getSent() {
        return sSent;
    }

    public static List<String> getTokens() {
        return sTokens;
    }
}
