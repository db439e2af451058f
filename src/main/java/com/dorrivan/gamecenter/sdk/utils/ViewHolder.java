/*
 * Package-private holder for one button, text view and relative layout.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
	Button btnView;
	TextView textView;
	RelativeLayout layoutView;
}
