/* Stand-in for the XG push SDK's (an outside push service) report of a clicked notification. */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String mTitle;

    XGPushClickedResult(String title) {
        mTitle = title;
    }

    @Override
    public String toString() {
        return "clicked " + mTitle;
    }
}
