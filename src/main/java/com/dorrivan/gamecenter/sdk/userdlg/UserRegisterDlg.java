/*
 * Runs phone-number registration in two server steps behind the registration dialog opened from
 * UserBaseDlg. The first step asks the server to send an SMS for a phone number and keeps the
 * token it returns in the shared _refisterVerify field. The second step sends the chosen name,
 * password, that token and the typed code. On success it saves the credentials, reports the login
 * and closes the dialog. Each step shows a progress dialog, and cancelling it cancels the request.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dorrivan.gamecenter.sdk.httptask.DybUserPhoneRegisterTask;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

public class UserRegisterDlg extends UserBaseDlg {
	
	/**
	 * The anonymous listener forwards the base dialog's two actions, requesting a code and
	 * submitting the form, to the private static handlers below.
	 */
	public static void showRegisterDlg() {
		getAlerDlg(new DybUserPhoneRegisterTask.UserBaseDlgListener() {
			public void onVerifyServer(String phone) {
				UserRegisterDlg.onVerifyServer(phone);
			}
			
			public void onRegisterServer(String name, String pwd, String verify) {
				UserRegisterDlg.onRegisterServer(name, pwd, verify);
			}
		});
	}
	
	/**
	 * Despite its name, the parameter holds the phone number passed through onVerifyServer.
	 */
	private static void onVerifyServer(String name) {
		final DybUserPhoneRegisterTask infoTask = DybUserPhoneRegisterTask.newInstance();
		final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("login_sdk_verify_title"), 
				ResourceUtil.getstring("login_sdk_message"), new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (infoTask != null) {
						infoTask.doCancel();
					}
				}
			});
		
		infoTask.doRegisterMobile(DybSdkMatrix.getActivty(), SdkUtil.registerMobileWeb, name, new DybUserPhoneRegisterTask.DybUserInfoListener() {
			public void onGotSmsVerify(String verify) {
				ProgressUtil.dismiss(progress);
				// The result is stored even when it is null, so a failed request clears any token
				// from an earlier request.
				_refisterVerify = verify;
				if (verify == null) {
					_errorTip_text.setText(ParseUtil.getResponseError());
				} else {
					// The verify timer starts only after a token arrives. On failure the server's
					// error text is shown instead.
					startVerifyTimer();
				}
			}
			
			public void onGotUserInfo(DybUserInfo userInfo) {
			}
		});
	}
	
	private static void onRegisterServer(final String name, final String pwd, String verify) {
		final DybUserPhoneRegisterTask infoTask = DybUserPhoneRegisterTask.newInstance();
		final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("login_sdk_register_title"), 
				ResourceUtil.getstring("login_sdk_message"), new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (infoTask != null) {
							infoTask.doCancel();
						}
					}
				});
		
		// _refisterVerify is the token from the last code request, and verify is the code the user
		// typed. Submitting before any code request sends whatever the field currently holds.
		infoTask.doRegisterVerify(DybSdkMatrix.getActivty(), SdkUtil.registerVerifyWeb, name, pwd, _refisterVerify, verify, new DybUserPhoneRegisterTask.DybUserInfoListener() {
			public void onGotSmsVerify(String verify) {
			}
			
			public void onGotUserInfo(DybUserInfo userInfo) {
				ProgressUtil.dismiss(progress);
				if (userInfo != null) {
					// The name and password are saved locally before the login callback runs.
					DataUtil.saveUserData(name, pwd, true);
					// The name typed in the form replaces any name the response carried.
					userInfo.setName(name);
					DybSdkMatrix.onUserLoginSuccess(userInfo);
					// The dialog is closed only on success. On failure it stays open and shows the
					// error text.
					destroy();
				} else {
					_errorTip_text.setText(ParseUtil.getResponseError());
				}
			}
		});
	}
}
