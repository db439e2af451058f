/*
 * Holds the loading dialog in a static field; every show first dismisses the one held, and every
 * dismiss empties the field.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The SDK's loading dialog, on layout dyb_load_dialog. One shows at a time.
 */
public class DybProgressDialogUtil {
	private static Dialog _dialog = null;

	public static void showProgressDialogUtil(Context context) {
		dismissDialog();
		try {
			Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(ResourceUtil.getlayout("dyb_load_dialog"));
			dialog.setCancelable(false);
			dialog.show();
			// Stored only once show returns, so a failed show leaves the field null.
			_dialog = dialog;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dismissDialog() {
		if (_dialog != null) {
			try {
				_dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when dismiss throws.
			_dialog = null;
		}
	}
}
