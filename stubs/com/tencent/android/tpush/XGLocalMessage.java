/* Stand-in for a local notification of the XG push SDK (an outside push service): it keeps its fields. */
package com.tencent.android.tpush;

public class XGLocalMessage {
    private int mType;
    private String mTitle;
    private String mContent;
    private String mDate;
    private String mHour;
    private String mMin;

    public void setType(int type) {
        mType = type;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setHour(String hour) {
        mHour = hour;
    }

    public void setMin(String min) {
        mMin = min;
    }

    @Override
    public String toString() {
        return mType + " " + mTitle + " " + mContent + " " + mDate + " " + mHour + ":" + mMin;
    }
}
