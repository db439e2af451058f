/*
 * Reuses the shared phone form from UserBaseDlg to reset a password with an SMS code, relabelling
 * its submit button. The send-code action asks the server for a code through DybFindPwdInfoTask,
 * keeps the returned value in _refisterVerify and starts the resend timer. The confirm action
 * sends the new password together with that stored value and the code the user typed. On success
 * it saves the credentials, logs the user in through DybSdkMatrix and closes the dialog; otherwise
 * it shows the server's error text.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dorrivan.gamecenter.sdk.httptask.DybFindPwdInfoTask;
import com.dorrivan.gamecenter.sdk.httptask.DybUserPhoneRegisterTask;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

/**
 * 手机号找回密码
 */
public class UserFindPwdDlg extends UserBaseDlg {
	public static void showRegisterDlg() {
		UserBaseDlg.getAlerDlg(new DybUserPhoneRegisterTask.UserBaseDlgListener() {
			@Override
			public void onVerifyServer(String name) {
				UserFindPwdDlg.onVerifyServer(name);
			}

			@Override
			public void onRegisterServer(String name, String pwd,String verify) {
				UserFindPwdDlg.onRegisterServer(name, pwd, verify);
			}
		});
		// Only the button text differs from the base form; the listener above routes both form
		// actions to this class.
		_register_btn.setText("确认修改");
	}

	private static void onVerifyServer(final String name) {
		final DybFindPwdInfoTask infoTask = DybFindPwdInfoTask.newInstance();
		final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(),ResourceUtil.getstring("login_sdk_verify_title"),ResourceUtil.getstring("login_sdk_message"), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(infoTask!=null){
					infoTask.doCancel();
				}
			}
		});
		
		infoTask.doFindPwdVerify(DybSdkMatrix.getActivty(), SdkUtil.findPwdWeb, name, new DybUserPhoneRegisterTask.DybUserInfoListener() {
			@Override
			public void onGotSmsVerify(String verify) {
				ProgressUtil.dismiss(progress);
				// Stored even when null, so a failed request clears any earlier value before
				// onRegisterServer reads it.
				_refisterVerify = verify;
				// A null value means the request failed, and the error text comes from ParseUtil's
				// last response error. The countdown starts only on success.
				if(verify == null){
					_errorTip_text.setText(ParseUtil.getResponseError());
				}else{
					startVerifyTimer();
				}
			}
			
			// The code request returns no user info, so this callback is left empty.
			@Override
			public void onGotUserInfo(DybUserInfo userInfo) {

			}
		});
	}
	
	private static void onRegisterServer(final String name, final String pwd,String verify) {
		final DybFindPwdInfoTask infoTask = DybFindPwdInfoTask.newInstance();
		final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(),ResourceUtil.getstring("login_sdk_findpwd_title"),ResourceUtil.getstring("login_sdk_message"), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(infoTask!=null){
					infoTask.doCancel();
				}
			}
		});
		
		// name is not sent in this request; it is used only after success, to save the credentials
		// and label the returned user info.
		infoTask.doResetPwd(DybSdkMatrix.getActivty(), SdkUtil.findPwdConfirmWeb, pwd, _refisterVerify,verify, new DybUserPhoneRegisterTask.DybUserInfoListener() {
			@Override
			public void onGotSmsVerify(String verify) {

			}
			@Override
			public void onGotUserInfo(DybUserInfo userInfo) {
				ProgressUtil.dismiss(progress);
				if(userInfo != null){
					DataUtil.saveUserData(name, pwd,true);
					userInfo.setName(name);
					DybSdkMatrix.onUserLoginSuccess(userInfo);
					destroy();
				}else{
					// On failure the form stays open with the server's error shown, so the user
					// can correct the input and confirm again.
					_errorTip_text.setText(ParseUtil.getResponseError());
				}
			}
		});
	}
}
