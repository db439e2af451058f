/*
 * Builds a themed payment-method dialog from a named layout and routes taps on its three controls
 * to listener callbacks. Builder stores a listener for each control; create() inflates the layout,
 * looks up the two option rows and the close button by resource name, and wires each one to its
 * listener with a fixed which code. The dialog stays open after a tap unless the listener closes
 * it.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;

public class UserPayWayDlg extends Dialog{
	public UserPayWayDlg (Context context) {
		super(context);
	}
	
	public UserPayWayDlg(Context context, int theme) {
		super(context, theme);
	}

	protected UserPayWayDlg(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Each setter returns the builder so calls chain. The click handlers read the listener fields
	 * when a tap happens, not when create() runs, so a setter called after create() still changes
	 * what the dialog calls.
	 */
	public static class Builder {
		private Context context;
		private OnClickListener wxPayClickListener;
		private OnClickListener aliPayClickListener;
		private OnClickListener cancelClickListener;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setWxPay(OnClickListener listener) {
			wxPayClickListener = listener;
			return this;
		}
		
		public Builder setAliPay(OnClickListener listener) {
			aliPayClickListener = listener;
			return this;
		}
		
		public Builder setCancel(OnClickListener listener) {
			cancelClickListener = listener;
			return this;
		}
		
		public UserPayWayDlg create() {
			// The dialog is built on the activity from DybSdkMatrix.getActivty(), not on the
			// context given to the Builder. Its theme is the style resource found under the name
			// "NormalDialog".
			final UserPayWayDlg payWayDlg = new UserPayWayDlg(DybSdkMatrix.getActivty(), ResourceUtil.getstyle("NormalDialog"));
			// The layout is inflated with no parent view, and setContentView then places it inside
			// the dialog's window.
			View view = DybSdkMatrix.getActivty().getLayoutInflater().inflate(ResourceUtil.getlayout("dyb_user_sdk_pay_way"), null);
			payWayDlg.setContentView(view);

			// which: 1 = WeChat pay, 2 = Alipay, 3 = cancel
			LinearLayout llWxPay = (LinearLayout) view.findViewById(ResourceUtil.getid("ll_wx"));
			llWxPay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener receives the dialog itself as its DialogInterface argument, so
					// it can dismiss or cancel the dialog.
					wxPayClickListener.onClick(payWayDlg, 1);
				}
			});
			LinearLayout llAliPay = (LinearLayout) view.findViewById(ResourceUtil.getid("ll_ali"));
			llAliPay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					aliPayClickListener.onClick(payWayDlg, 2);
				}
			});
			ImageButton ibCancel = (ImageButton) view.findViewById(ResourceUtil.getid("ib_cancel"));
			ibCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelClickListener.onClick(payWayDlg, 3);
				}
			});
			return payWayDlg;
		}
	}
}
