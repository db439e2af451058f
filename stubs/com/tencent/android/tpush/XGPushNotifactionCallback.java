/* Stand-in for the XG push SDK's (an outside push service) notification callback. */
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {
    void handleNotify(XGNotifaction notification);
}
