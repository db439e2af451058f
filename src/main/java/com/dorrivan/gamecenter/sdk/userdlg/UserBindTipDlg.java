/*
 * Shows the guest-account reminder dialog as one cached static instance, which later calls show
 * again instead of rebuilding it. The dialog has three ways out. Binding a phone hands off to
 * UserBindDlg. Entering the game logs in with the stored guest credentials and reports success to
 * DybSdkMatrix. Closing or cancelling goes back to UserLoginDlg. Each way out calls destroy first,
 * so the next showTipDlg builds a fresh view.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorrivan.gamecenter.sdk.httptask.DybUserInfoTask;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

/**
 * 游客帐号引导对话框
 */
public class UserBindTipDlg {
	private final static String TAG = "UserBindTipDlg";

	/**
	 * Cached dialog; it is set only after a build finishes without an exception, and destroy
	 * resets it to null.
	 */
	private static AlertDialog _myDlg = null;
	private static CheckBox _guest_tip_check = null;

	public static void showTipDlg() {
		// A cached dialog is shown again as it is, so the checkbox keeps its last state and no
		// listeners are added a second time.
		if (_myDlg != null) {
			_myDlg.show();
			return;
		}

		try {
			View view = DybSdkMatrix.getActivty().getLayoutInflater().inflate(ResourceUtil.getlayout("dyb_user_sdk_bind"), null);
			final AlertDialog dlg = new AlertDialog.Builder(DybSdkMatrix.getActivty()).create();
			dlg.setView(view, 0, 0, 0, 0);

			_guest_tip_check = (CheckBox) view.findViewById(ResourceUtil.getid("dyb_tip_cb"));

			_guest_tip_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked saves index 0 and unchecked saves 1. Only a toggle writes, so a box
					// that is never touched leaves the stored index unchanged.
					if (isChecked) {
						DataUtil.saveGuestTipIndex(0);
					} else {
						DataUtil.saveGuestTipIndex(1);
					}
				}
			});

			dlg.setCanceledOnTouchOutside(false);
			// A back-key cancel takes the same path as the close button and returns to the login
			// dialog.
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onBtnCancel();
				}
			});
			dlg.show();

			view.findViewById(ResourceUtil.getid("dyb_bind_phone")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBtnBindPhone();
				}
			});
			view.findViewById(ResourceUtil.getid("dyb_enter_game")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBtnEnterGame();
				}
			});
			view.findViewById(ResourceUtil.getid("btn_close_dlg")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBtnCancel();
				}
			});

			// Assigned last, so if any lookup above throws, the field stays null and the next call
			// rebuilds the dialog.
			_myDlg = dlg;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void destroy() {
		if (_myDlg != null) {
			_myDlg.dismiss();
			_myDlg = null;
		}
	}

	private static void onBtnCancel() {
		destroy();
		UserLoginDlg.showLoginDlg();
	}

	private static void onBtnEnterGame() {
		final DybUserInfoTask infoTask = DybUserInfoTask.newInstance();
		// Cancelling the progress dialog cancels the pending login request.
		final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("login_sdk_title"), ResourceUtil.getstring("login_sdk_message"), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (infoTask != null) {
					infoTask.doCancel();
				}
			}
		});

		infoTask.doUserlogin(DybSdkMatrix.getActivty(), SdkUtil.loginWeb, DataUtil.getGuestName(), DataUtil.getGuestPwd(), new DybUserInfoTask.DybUserTipInfoListener() {
			@Override
			public void onGotUserInfo(DybUserInfo userInfo) {
				ProgressUtil.dismiss(progress);
				// On a null result only the progress dialog closes, and the tip dialog stays open
				// for another choice.
				if (userInfo != null) {
					// The guest credentials are saved as the current user data before success is
					// reported, and the returned info is given the guest name.
					DataUtil.saveUserData(DataUtil.getGuestName(), DataUtil.getGuestPwd(), true);
					userInfo.setName(DataUtil.getGuestName());
					DybSdkMatrix.onUserLoginSuccess(userInfo);
					destroy();
				}
			}
		});
	}

	private static void onBtnBindPhone() {
		destroy();
		UserBindDlg.showBindDlg();
	}
}
