/*
 * Builds and runs a phone-number dialog whose widgets and state all live in static fields, so only
 * one instance exists at a time. getAlerDlg inflates the layout and wires the fields and buttons.
 * It also registers an SMS receiver that fills in the code and creates the countdown Timer and
 * Handler. The caller's UserBaseDlgListener receives onVerifyServer and onRegisterServer once the
 * local checks pass. Callers must call startVerifyTimer after a code is sent, and destroy to
 * dismiss the dialog, unregister the receiver and stop the timer. Back-cancel or the login button
 * destroys the dialog and opens UserLoginDlg.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.httptask.DybUserPhoneRegisterTask;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

class UserBaseDlg {

    private final static String TAG = "UserBaseDlg";

    private static EditText _name_eidt = null;
    private static EditText _pwd_eidt = null;
    private static EditText _verify_eidt = null;
    protected static Button _register_btn = null;
    private static CheckBox _agreen_service_check = null;
    private static Button _delete_name_btn = null;
    private static Button _delete_pwd_btn = null;

    /**
     * Receives the verify and register actions; it is set only when the dialog is first built.
     */
    private static DybUserPhoneRegisterTask.UserBaseDlgListener _listener = null;

    private static Handler _handler = null;
    /**
     * Seconds left before the verify button is re-enabled; reset to 60 when the countdown ends or
     * the dialog is destroyed.
     */
    protected static int _timeCount = 60;
    private static Timer _timer = null;
    protected static Button _verify_btn = null;
    protected static TextView _errorTip_text = null;

    private static AlertDialog _myDlg = null;
    /**
     * Value from a successful code request; onBtnRegister refuses to proceed while it is null.
     */
    protected static String _refisterVerify = null;

    // 自动读取短信验证码
    private static BroadcastReceiver _smsReceiver = null;

    /**
     * Returns the shared dialog and builds it on first use. If the dialog already exists it is
     * only shown again and the listener argument is not stored, so the earlier listener keeps
     * receiving actions. Returns null if building throws.
     */
    protected static AlertDialog getAlerDlg(DybUserPhoneRegisterTask.UserBaseDlgListener listener) {

        // The do-while(false) lets the reuse branch break past construction to the common return.
        do {

            if (_myDlg != null) {
                _myDlg.show();
                break;
            }

            try {
                View view = DybSdkMatrix.getActivty().getLayoutInflater().inflate(ResourceUtil.getlayout("dyb_user_sdk_register"), null);
                AlertDialog myDlg = new AlertDialog.Builder(DybSdkMatrix.getActivty()).create();

                // Zero spacing so the inflated layout fills the dialog edge to edge.
                myDlg.setView(view, 0, 0, 0, 0);
                _errorTip_text = (TextView) view.findViewById(ResourceUtil.getid("dyb_tv_error"));

                initEditText(view);
                initUserAgreement(view);
                initRegisterOperator(view);

                // Touches outside do not close the dialog, so leaving goes through back-cancel or
                // the login button, and both destroy it and return to login.
                myDlg.setCanceledOnTouchOutside(false);
                myDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // 取消后，弹出登录窗口
                        onBtnCancel();
                    }
                });
                myDlg.show();

                // The receiver exists only while the dialog is open; destroy unregisters it.
                initSmsServer();

                _timer = new Timer();
                // The Timer runs on its own thread, so it posts messages here and the Handler
                // updates the verify button on the thread that created it. What 1 ends the
                // countdown and re-enables the button; what 0 shows the remaining seconds.
                _handler = new Handler() {

                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1: {
                                _verify_btn.setEnabled(true);
                                _verify_btn.setText("获取验证码");
                                break;
                            }

                            case 0: {
                                _verify_btn.setText(_timeCount + "s后重新获取");
                                break;
                            }
                        }

                    }
                };

                // Stored last, so a failure while building leaves _myDlg and _listener unset.
                _myDlg = myDlg;
                _listener = listener;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } while (false);

        return _myDlg;
    }

    protected static void destroy() {
        if (_myDlg != null) {
            _myDlg.dismiss();
            _myDlg = null;
        }

        if (_smsReceiver != null) {
            DybSdkMatrix.getActivty().unregisterReceiver(_smsReceiver);
            _smsReceiver = null;
        }

        // Reset so the next dialog starts a full 60-second countdown.
        _timeCount = 60;
        _timer.cancel();
        _timer = null;
        _handler = null;
        _listener = null;
    }

    protected static void startVerifyTimer() {
        // A cancelled java.util.Timer cannot schedule again, so a fresh Timer replaces it each
        // time a countdown starts.
        _timer.cancel();
        _timer = null;
        _timer = new Timer();
        // Runs at once and then every second. From 60 the first tick shows 59. The sixtieth tick,
        // about 59 seconds later, brings the count to 0, sends what 1, cancels the timer and
        // restores 60.
        _timer.schedule(new TimerTask() {

            @Override
            public void run() {
                --_timeCount;

                Message msg = Message.obtain();
                if (_timeCount < 1) {
                    msg.what = 1;
                    _timer.cancel();
                    _timeCount = 60;
                } else {
                    msg.what = 0;
                }
                _handler.sendMessage(msg);
            }
        }, 0, 1000);

        // The button is disabled and labelled right away rather than waiting for the first posted
        // message.
        _verify_btn.setEnabled(false);
        _verify_btn.setText(_timeCount + "s后重新获取");

        SdkUtil.tip(DybSdkMatrix.getActivty(), DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("login_sdk_verify_succend")));
    }

    /**
     * Shared exit path for back-cancel and the login button.
     */
    private static void onBtnCancel() {
        destroy();
        UserLoginDlg.showLoginDlg();
    }

    /**
     * Only a well-formed phone number reaches the listener; otherwise the error line shows the
     * format message.
     */
    private static void onBtnVerify() {

        String name = _name_eidt.getText() + "";
        if (!SdkUtil.isPhoneNumber(name)) {
            _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_mobleformat_error")));
            return;
        }
        _errorTip_text.setText("");
        _listener.onVerifyServer(name);
    }

    private static void onBtnRegister() {

        // Checks run in order: agreement box, phone format, password format, then verify code. The
        // first failure sets the error text and stops.
        do {

            if (!_agreen_service_check.isChecked()) {
                _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("login_sdk_agreenment_tip")));
                break;
            }

            String name = _name_eidt.getText() + "";
            String pwd = _pwd_eidt.getText() + "";

            if (!SdkUtil.isPhoneNumber(name)) {
                _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_mobleformat_error")));
                break;
            }

            if (!SdkUtil.isPassWord(pwd)) {
                _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_passform_error")));
                break;
            }

            String verify = _verify_eidt.getText() + "";
            // Requires both a value stored by a successful code request and a typed code, so
            // registering before any code request always fails here.
            if (_refisterVerify == null || verify.isEmpty()) {
                _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_verify_code_error")));
                return;
            }
            _errorTip_text.setText("");
            // The typed code is passed along; _refisterVerify stays in the static field for the
            // listener to read.
            _listener.onRegisterServer(name, pwd, verify);

        } while (false);
    }

    private static void initEditText(View view) {

        _name_eidt = (EditText) view.findViewById(ResourceUtil.getid("et_input_name"));
        _verify_eidt = (EditText) view.findViewById(ResourceUtil.getid("et_input_verify"));
        _pwd_eidt = (EditText) view.findViewById(ResourceUtil.getid("et_input_password"));
        _delete_name_btn = (Button) view.findViewById(ResourceUtil.getid("btn_dyb_delete_input_name"));
        _delete_pwd_btn = (Button) view.findViewById(ResourceUtil.getid("btn_dyb_delete_input_pwd"));
        // Each clear button is hidden before every edit and shown again afterwards only if its
        // field is non-empty, so it stays hidden while the field is empty.
        _name_eidt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                _delete_name_btn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = _name_eidt.getText() + "";
                if (!name.isEmpty()) {
                    _delete_name_btn.setVisibility(View.VISIBLE);
                }
            }
        });

        _pwd_eidt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                _delete_pwd_btn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = _pwd_eidt.getText() + "";
                if (!name.isEmpty()) {
                    _delete_pwd_btn.setVisibility(View.VISIBLE);
                }
            }
        });

        _delete_name_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _name_eidt.setText("");
                _delete_name_btn.setVisibility(View.INVISIBLE);
            }
        });

        _delete_pwd_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _pwd_eidt.setText("");
                _delete_pwd_btn.setVisibility(View.INVISIBLE);
            }
        });
    }

    private static void initRegisterOperator(View view) {

        _verify_btn = (Button) view.findViewById(ResourceUtil.getid("dyb_get_verify"));
        _verify_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBtnVerify();
            }
        });

        _register_btn = (Button) view.findViewById(ResourceUtil.getid("dyb_register"));
        _register_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBtnRegister();
            }
        });

        view.findViewById(ResourceUtil.getid("dyb_login")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消后，弹出登录窗口
                onBtnCancel();
            }
        });
    }

    private static void initUserAgreement(View view) {
        _agreen_service_check = (CheckBox) view.findViewById(ResourceUtil.getid("dyb_register_cb"));

        // The agreement link opens UserAgreenmentDlg on top of this dialog without closing it.
        view.findViewById(ResourceUtil.getid("dyb_register_agreement")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserAgreenmentDlg.showDlg();
            }
        });
    }

    /**
     * Listens for incoming SMS broadcasts while the dialog is open and copies digits from each
     * message into the verify field.
     */
    private static void initSmsServer() {
        _smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The pdus extra holds one raw PDU per message part; each part overwrites the
                // field, so the last part's digits remain.
                Object[] objArray = (Object[]) intent.getExtras().get("pdus");
                for (Object obj : objArray) {
                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    // 获得短信内容
                    String message = sms.getMessageBody();
                    // 发件人
                    @SuppressWarnings("unused")
                    String address = sms.getOriginatingAddress();

                    // Every non-digit is removed and all digits of the body are kept; for example
                    // "Code 4821, valid 5 min" becomes "48215".
                    String str = Pattern.compile("[^0-9]")
                            .matcher(message)
                            .replaceAll("")
                            .trim()
                            .toString();

                    _verify_eidt.setText(str);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(Integer.MAX_VALUE); // 优先级设置最高
        // destroy unregisters the receiver through DybSdkMatrix.getActivty() again, which must
        // return the same activity it was registered on.
        DybSdkMatrix.getActivty().registerReceiver(_smsReceiver, filter);
    }

}
