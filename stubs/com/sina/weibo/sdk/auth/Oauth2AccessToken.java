/* Stand-in for the Weibo SDK's (an outside sign-in service) access token, read from the SSO answer's extras. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String mToken;
    private String mUid;
    private String mPhoneNum;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (values != null) {
            token.mToken = values.getString("access_token");
            token.mUid = values.getString("uid");
            token.mPhoneNum = values.getString("phone_num");
        }
        return token;
    }

    /**
     * Any non-empty token counts as valid; the Weibo SDK also requires an unexpired time.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken);
    }

    public String getToken() {
        return mToken;
    }

    public String getUid() {
        return mUid;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }
}
