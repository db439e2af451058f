/*
 * Reuses the shared phone dialog to bind the stored guest account to a phone number. showBindDlg
 * opens the dialog with a listener that routes its verify and register actions here, then relabels
 * the register button. onVerifyServer sends the guest credentials and phone to SdkUtil.bindWeb
 * and, on success, keeps the returned value and starts the countdown. onRegisterServer then sends
 * the password, that value and the typed code to SdkUtil.bindConfirmWeb. A successful bind saves
 * the phone login locally, clears guest data, reports login success and closes the dialog.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dorrivan.gamecenter.sdk.httptask.DybUserBindInfoTask;
import com.dorrivan.gamecenter.sdk.httptask.DybUserPhoneRegisterTask;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

public class UserBindDlg extends UserBaseDlg {

    public static void showBindDlg() {
        UserBaseDlg.getAlerDlg(new DybUserPhoneRegisterTask.UserBaseDlgListener() {

            @Override
            public void onVerifyServer(String name) {
                UserBindDlg.onVerifyServer(name);
            }

            @Override
            public void onRegisterServer(String name, String pwd, String verify) {
                UserBindDlg.onRegisterServer(name, pwd, verify);
            }
        });

        // Set after getAlerDlg, which must already have built the shared register button.
        UserBaseDlg._register_btn.setText("确认绑定");
    }

    private static void onVerifyServer(final String name) {

        final DybUserBindInfoTask infoTask = DybUserBindInfoTask.newInstance();
        // Cancelling the progress dialog cancels the request.
        final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(),
                ResourceUtil.getstring("login_sdk_verify_title"),
                ResourceUtil.getstring("login_sdk_message"),
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (infoTask != null) {
                            infoTask.doCancel();
                        }
                    }
                });

        infoTask.doGuestVerify(DybSdkMatrix.getActivty(), SdkUtil.bindWeb,
                DataUtil.getGuestName(), DataUtil.getGuestPwd(),
                name, new DybUserPhoneRegisterTask.DybUserInfoListener() {

                    @Override
                    public void onGotSmsVerify(String verify) {
                        ProgressUtil.dismiss(progress);
                        // Stored even when null, so a failed request clears any earlier value and
                        // blocks the register check until a new code request succeeds.
                        UserBaseDlg._refisterVerify = verify;
                        if (verify == null) {
                            UserBaseDlg._errorTip_text.setText(ParseUtil.getResponseError());
                        } else {
                            // Starts the countdown only when the server returned a value.
                            UserBaseDlg.startVerifyTimer();
                        }
                    }

                    @Override
                    public void onGotUserInfo(DybUserInfo userInfo) {

                    }
                });
    }

    private static void onRegisterServer(final String name, final String pwd, String verify) {

        final DybUserBindInfoTask infoTask = DybUserBindInfoTask.newInstance();
        final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(),
                ResourceUtil.getstring("login_sdk_bind_title"),
                ResourceUtil.getstring("login_sdk_message"),
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (infoTask != null) {
                            infoTask.doCancel();
                        }
                    }
                });

        // The phone number is not part of this request; the bind relies on the value kept from the
        // verify step, and name is used only for local saving and the reported user info.
        infoTask.doGuestBind(DybSdkMatrix.getActivty(), SdkUtil.bindConfirmWeb,
                pwd, _refisterVerify, verify, new DybUserPhoneRegisterTask.DybUserInfoListener() {

                    @Override
                    public void onGotSmsVerify(String verify) {

                    }

                    @Override
                    public void onGotUserInfo(DybUserInfo userInfo) {
                        ProgressUtil.dismiss(progress);

                        if (userInfo != null) {
                            // Stores the phone and password through DataUtil, then clears the
                            // guest data, so the saved credentials move from the guest to the
                            // bound account.
                            DataUtil.saveUserData(name, pwd, true);
                            DataUtil.clearGuestData();

                            // The user info gets the phone number as its name before it is
                            // reported to DybSdkMatrix.
                            userInfo.setName(name);
                            DybSdkMatrix.onUserLoginSuccess(userInfo);
                            // Destroyed only on success; on failure the dialog stays open with the
                            // error shown so the user can retry.
                            UserBaseDlg.destroy();
                        } else {
                            UserBaseDlg._errorTip_text.setText(ParseUtil.getResponseError());
                        }
                    }
                });
    }
}
