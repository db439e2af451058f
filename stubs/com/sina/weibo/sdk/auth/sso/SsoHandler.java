/*
 * Stand-in for the Weibo SDK's (an outside sign-in service) SSO login: authorize asks the Weibo
 * app for a token with startActivityForResult, and its answer comes back through the activity's
 * onActivityResult to authorizeCallBack, as the Weibo app's would.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    public static final String ACTION_SSO = "com.sina.weibo.action.SSO";
    private final Activity mActivity;
    private final AuthInfo mAuthInfo;
    private WeiboAuthListener mListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        mListener = listener;
        Intent intent = new Intent(ACTION_SSO);
        intent.putExtra("appKey", mAuthInfo.appKey);
        intent.putExtra("redirectUri", mAuthInfo.redirectUrl);
        intent.putExtra("scope", mAuthInfo.scope);
        try {
            mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
        } catch (RuntimeException e) {
            // Reports an error when Weibo is missing; the Weibo SDK's authorize falls back to web
            // login.
            listener.onWeiboException(new WeiboException("Weibo is not installed"));
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            mListener.onComplete(data.getExtras());
        } else {
            mListener.onCancel();
        }
    }
}
