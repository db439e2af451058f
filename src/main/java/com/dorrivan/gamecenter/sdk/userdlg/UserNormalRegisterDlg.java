/*
 * Shows a registration form with name, password and confirmation fields, an agreement checkbox and
 * a register button. onBtnRegister validates the input and hands it to onRegisterServer, which
 * runs a DybNormalRegisterInfoTask; on a non-null result the new credentials are saved, the user
 * is reported to DybSdkMatrix as logged in and the dialog closes. Cancelling, or pressing the
 * login button, closes this dialog and reopens UserLoginDlg. Widgets and the open dialog are held
 * in static fields shared by all handlers, so each showRegisterDlg call rebinds them to its new
 * view.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.httptask.DybNormalRegisterInfoTask;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

public class UserNormalRegisterDlg {
    private static EditText _name_eidt;
    private static EditText _pwd_eidt;
    private static EditText _pwd_confirm;

    private static Button _delete_name_btn;
    private static Button _delete_pwd_btn;
    private static Button _delete_pwd_confirm_btn;
    private static CheckBox _agreen_service_check = null;
    /**
     * Receives each validation message and the server error; cleared once all checks pass.
     */
    protected static TextView _errorTip_text;

    /**
     * Set after show and cleared by destroy, so a second destroy finds null and does nothing.
     */
    private static AlertDialog _myDlg = null;
    protected static Button _register_btn;

    public static void showRegisterDlg() {
        View view = DybSdkMatrix.getActivty().getLayoutInflater().inflate(ResourceUtil.getlayout("dyb_user_sdk_normal_register"), null);
        AlertDialog dlg = new AlertDialog.Builder(DybSdkMatrix.getActivty()).create();
        dlg.setView(view, 0, 0, 0, 0);

        _errorTip_text = (TextView) view.findViewById(ResourceUtil.getid("dyb_tv_error"));
        initEditText(view);
        initUserAgreement(view);
        initRegisterOperator(view);

        // Outside taps cannot close the dialog, but cancelling it with the back key still goes
        // through onBtnCancel back to the login dialog.
        dlg.setCanceledOnTouchOutside(false);
        
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onBtnCancel();
			}
		});

        dlg.show();
        _myDlg = dlg;
    }

    /**
     * Each of the three fields owns a clear button that is hidden before every edit and shown
     * afterwards only while the field holds text; clearing a field through its button also hides
     * the button.
     */
    private static void initEditText(View view) {
        _name_eidt = (EditText) view.findViewById(ResourceUtil.getid("et_input_name"));
        _pwd_eidt = (EditText) view.findViewById(ResourceUtil.getid("et_input_password"));
        _pwd_confirm = (EditText) view.findViewById(ResourceUtil.getid("et_input_password_verify"));

        _delete_name_btn = (Button) view.findViewById(ResourceUtil.getid("btn_dyb_delete_input_name"));
        _delete_pwd_btn = (Button) view.findViewById(ResourceUtil.getid("btn_dyb_delete_input_pwd"));
        _delete_pwd_confirm_btn = (Button) view.findViewById(ResourceUtil.getid("btn_dyb_delete_input_pwd_verify"));

        _name_eidt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                _delete_name_btn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!("" + _name_eidt.getText()).isEmpty()) {
                    _delete_name_btn.setVisibility(View.VISIBLE);
                }
            }
        });

        _pwd_eidt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                _delete_pwd_btn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!("" + _pwd_eidt.getText()).isEmpty()) {
                    _delete_pwd_btn.setVisibility(View.VISIBLE);
                }
            }
        });

        // The confirmation field follows the same show and hide rule as the password field.
        _pwd_confirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                _delete_pwd_confirm_btn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!("" + _pwd_confirm.getText()).isEmpty()) {
                    _delete_pwd_confirm_btn.setVisibility(View.VISIBLE);
                }
            }
        });

        _delete_name_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _name_eidt.setText("");
                _delete_name_btn.setVisibility(View.INVISIBLE);
            }
        });


        _delete_pwd_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _pwd_eidt.setText("");
                _delete_pwd_btn.setVisibility(View.INVISIBLE);
            }
        });

        _delete_pwd_confirm_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _pwd_confirm.setText("");
                _delete_pwd_confirm_btn.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * The register button validates and submits; the login button returns to the login dialog
     * without registering.
     */
    private static void initRegisterOperator(View view) {
        _register_btn = (Button) view.findViewById(ResourceUtil.getid("dyb_register"));
        _register_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBtnRegister();
            }
        });

        view.findViewById(ResourceUtil.getid("dyb_login")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBtnCancel();
            }
        });
    }

    /**
     * The agreement link opens UserAgreenmentDlg without closing this dialog, so the form keeps
     * its input.
     */
    private static void initUserAgreement(View view) {
        _agreen_service_check = (CheckBox) view.findViewById(ResourceUtil.getid("dyb_register_cb"));
        view.findViewById(ResourceUtil.getid("dyb_register_agreement")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserAgreenmentDlg.showDlg();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: agreement box, account format
     * through SdkUtil.isAccount, format of both passwords, then equality. For example, with the
     * box checked and two passwords such as abc123 and abc124 that both pass the format check but
     * differ, the not-same message is shown and nothing is sent.
     */
    private static void onBtnRegister() {
        if (!_agreen_service_check.isChecked()) {
            _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("login_sdk_agreenment_tip")));
            return;
        }

        // Prefixing an empty string turns each Editable into a String.
        String name = "" + _name_eidt.getText();
        String pwd = "" + _pwd_eidt.getText();
        String pwd_confirm = "" + _pwd_confirm.getText();

        if (!SdkUtil.isAccount(name)) {
            _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_account_error")));
            return;
        }

        if (!SdkUtil.isPassWord(pwd) || !SdkUtil.isPassWord(pwd_confirm)) {
            _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_passform_error")));
            return;
        }

        if (!(pwd.equals(pwd_confirm))) {
            _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_passform_not_same")));
            return;
        }
        
        // Clears any earlier message before the request starts.
        _errorTip_text.setText("");
        onRegisterServer(name, pwd);
    }


    /**
     * Closes this dialog first, then opens a fresh login dialog, which rebinds its own static
     * fields.
     */
    private static void onBtnCancel() {
        destroy();
        UserLoginDlg.showLoginDlg();
    }

    private static void destroy() {
        if (_myDlg != null) {
            _myDlg.dismiss();
            _myDlg = null;
        }
    }

    /**
     * Registers name and pwd at SdkUtil.normalRegisterMobileWeb behind a progress dialog whose
     * cancel stops the task.
     */
    private static void onRegisterServer(final String name, final String pwd) {
        final DybNormalRegisterInfoTask infoTask = DybNormalRegisterInfoTask.newInstance();
        final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(),
                ResourceUtil.getstring("login_sdk_register_title"), ResourceUtil.getstring("login_sdk_message"), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.doCancel();
                        }
                    }
                });

        infoTask.doRegisterVerify(DybSdkMatrix.getActivty(), SdkUtil.normalRegisterMobileWeb, name, pwd,
                new DybNormalRegisterInfoTask.DybNormalUserInfoListener() {
                    @Override
                    public void onGotUserInfo(DybUserInfo userInfo) {
                        ProgressUtil.dismiss(progress);
                        // A non-null userInfo means the account was created; the typed name and
                        // password are saved with remember set to true and the user is reported as
                        // logged in under the typed name.
                        if (userInfo != null) {
                            DataUtil.saveUserData(name, pwd, true);
                            userInfo.setName(name);
                            DybSdkMatrix.onUserLoginSuccess(userInfo);
                            destroy();
                        } else {
                            // On failure the dialog stays open with the parsed server error so the
                            // user can correct the input and submit again.
                            _errorTip_text.setText(ParseUtil.getResponseError());
                        }
                    }
                });
    }
}
