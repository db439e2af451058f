/* Stand-in for a notification of the XG push SDK (an outside push service): doNotify shows it. */
package com.tencent.android.tpush;

public class XGNotifaction {
    private final String mTitle;
    private final String mContent;
    private boolean mShown;

    public XGNotifaction(String title, String content) {
        mTitle = title;
        mContent = content;
    }

    public void doNotify() {
        mShown = true;
    }

    public boolean isShown() {
        return mShown;
    }

    @Override
    public String toString() {
        return mTitle + ": " + mContent;
    }
}
