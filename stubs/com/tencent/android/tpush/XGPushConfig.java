/* Stand-in for the XG push SDK's (an outside push service) settings: it keeps the access id, key and token. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static long sAccessId;
    static String sAccessKey;
    static String sToken;

    /**
     * Ignored; XG's turns on debug logging.
     */
    public static void enableDebug(Context context, boolean debug) {
    }

    public static void setAccessId(Context context, long accessId) {
        sAccessId = accessId;
    }

    public static void setAccessKey(Context context, String accessKey) {
        sAccessKey = accessKey;
    }

    public static String getToken(Context context) {
        return sToken;
    }

    public static long getAccessId() {
        return sAccessId;
    }
}
