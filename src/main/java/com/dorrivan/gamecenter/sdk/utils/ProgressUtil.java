/*
 * Shows and updates blocking Android progress dialogs, and dismisses them without letting UI
 * exceptions escape. Each show overload builds a dialog that cannot be cancelled and has no title
 * bar, shows it at once, and returns it. If any step throws, show returns null instead. setText
 * and dismiss accept that null and do nothing with it.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

public class ProgressUtil {
	/**
	 * The title is stored, but because the window is requested without a title bar, only the
	 * message is visible.
	 */
	public static ProgressDialog show(Context context, String title, String message) {
		ProgressDialog pd = null;
		try {
			pd = new ProgressDialog(context);
			pd.setTitle(title);
			pd.setMessage(message);
			pd.setCancelable(false);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.show();
		} catch (Exception e) {
			e.printStackTrace();
			pd = null;
		}
		return pd;
	}

	public static ProgressDialog show(Context context, int title, int message) {
		ProgressDialog pd = null;
		try {
			pd = new ProgressDialog(context);
			pd.setTitle(title);
			// The message id is resolved through context.getText, so styled string resources keep
			// their spans.
			pd.setMessage(context.getText(message));
			pd.setCancelable(false);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.show();
		} catch (Exception e) {
			e.printStackTrace();
			pd = null;
		}
		return pd;
	}

	public static void setText(ProgressDialog pd, String title, String message) {
		if (pd == null) {
			return;
		}
		if (title != null) {
			pd.setTitle(title);
		}
		if (message != null) {
			pd.setMessage(message);
		}
	}

	public static void dismiss(ProgressDialog pd) {
		// Skips dialogs that are null, already hidden or without a window. The try still catches a
		// failing dismiss, such as one made after the hosting window has gone.
		if (pd == null || !pd.isShowing() || pd.getWindow() == null) {
			return;
		}
		try {
			pd.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ProgressDialog show(Context context, int title, int message, DialogInterface.OnCancelListener onCancelListener) {
		ProgressDialog pd = null;
		try {
			pd = new ProgressDialog(context);
			pd.setTitle(title);
			pd.setMessage(context.getText(message));
			// The dialog cannot be cancelled with the back key, so this listener runs only when
			// cancel() is called on the dialog.
			pd.setCancelable(false);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setOnCancelListener(onCancelListener);
			pd.show();
		} catch (Exception e) {
			e.printStackTrace();
			pd = null;
		}
		return pd;
	}

	public static void setText(ProgressDialog pd, String title, String message, DialogInterface.OnCancelListener onCancelListener) {
		if (pd == null) {
			return;
		}
		// A null listener keeps the one already set, the same way a null title or message leaves
		// the current text unchanged.
		if (onCancelListener != null) {
			pd.setOnCancelListener(onCancelListener);
		}
		if (title != null) {
			pd.setTitle(title);
		}
		if (message != null) {
			pd.setMessage(message);
		}
	}

}
