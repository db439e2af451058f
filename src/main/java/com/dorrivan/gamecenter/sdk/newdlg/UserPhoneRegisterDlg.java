/*
 * Second step of phone registration: collects the received code and a password. It submits them
 * with the phone number and server reply that the previous dialog supplied. A 60-second
 * CountDownTimer starts as soon as the view is built and keeps the resend button disabled until it
 * finishes. A successful resend replaces the stored server reply and restarts the countdown.
 * Submitting calls UserAction.onRegisterServer; on success the returned user is reported to
 * DybSdkMatrix and all SDK dialogs close, and dismissing the dialog cancels the timer.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.action.UserAction;
import com.dorrivan.gamecenter.sdk.action.UserActionListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.FragmentManagerDlgUtils;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

/**
 *
 * 输入验证码对话框
 *
 * Dialog for entering the code and a password. It expects setPhone and setmRefisterVerify to
 * be called before it is shown; otherwise both values sent to the server are null.
 * */
public class UserPhoneRegisterDlg extends BaseDialogFragment {

    /**
     * Number entered in UserInputPhoneDlg, used by both the resend request and registration.
     */
    private String phone;
    private EditText etVerify, etPwd;
    /**
     * verifyCode and pwd hold the trimmed field contents captured at confirm time, and register
     * then sends them.
     */
    private String verifyCode;
    private String pwd;
    private Button btnVerify, btnSure;
    private CheckBox cbShowPwd;
    /**
     * Server reply from the last successful code request. It is first set by setmRefisterVerify
     * and overwritten on each successful resend, then sent to onRegisterServer alongside the
     * user's code.
     */
    private String mRefisterVerify;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().getDecorView().setOnTouchListener(onTouchListener);
        View view = inflater.inflate(ResourceUtil.getlayout("dyb_user_vertify_code"), container);
        ImageButton imgBack = (ImageButton) view.findViewById(ResourceUtil.getid("img_back"));
        imgBack.setOnClickListener(backClickListener);
        btnSure = (Button) view.findViewById(ResourceUtil.getid("btn_sure"));
        btnSure.setOnClickListener(sureClickListener);
        etVerify = (EditText) view.findViewById(ResourceUtil.getid("et_verify"));
        etPwd = (EditText) view.findViewById(ResourceUtil.getid("et_pwd"));
        btnVerify = (Button) view.findViewById(ResourceUtil.getid("btn_identifying_code"));
        btnVerify.setOnClickListener(onVerifyCodeListener);
        // 倒计时结束前不能重新获取验证码
        btnVerify.setClickable(false);
        // The countdown starts with the view because the previous dialog has just requested a
        // code. It must start after btnVerify is assigned, since onTick writes to that button.
        timer.start();
        cbShowPwd = (CheckBox) view.findViewById(ResourceUtil.getid("cb_show_pwd"));
        cbShowPwd.setOnCheckedChangeListener(onCheckedChangeListener);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getid("rl_dlg"));
        // Only portrait overrides the layout params, centering the box. Landscape keeps whatever
        // the inflated layout defines.
        if (!SdkUtil.isScreenOrientationLandscape(getActivity())) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            relativeLayout.setLayoutParams(layoutParams);
        }
        return view;
    }

    /**
     * Runs for 60000 ms with a tick every 1000 ms. onTick shows whole seconds left by integer
     * division; for example, 45300 ms remaining displays 45. onFinish restores the request label
     * and re-enables the button so a new code can be requested.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnVerify.setText("剩余" + (millisUntilFinished / 1000) + "秒");
        }

        @Override
        public void onFinish() {
            btnVerify.setText("获取验证码");
            if (!btnVerify.isClickable()) {
                btnVerify.setClickable(true);
            }
        }
    };

    public void setPhone(String phone) {
        this.phone = phone;
    }

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same keyboard hiding as in UserInputPhoneDlg. It runs only on ACTION_DOWN, with an
            // active input method and an existing view, and the event is not consumed.
            InputMethodManager manager = ((InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (manager.isActive()) {
                    if (getView() != null) {
                        manager.hideSoftInputFromWindow(getView().getWindowToken(),
                                0);
                    }
                }
            }
            return false;
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener sureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both fields are trimmed, so whitespace-only input counts as empty. The code is
            // checked first, then the password, and register runs only when both are non-empty.
            // Each missing value produces its own toast.
            verifyCode = etVerify.getText().toString().trim();
            pwd = etPwd.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
                register();
            }
        }
    };

    View.OnClickListener onVerifyCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requests a fresh code for the same phone. On success the new reply replaces
            // mRefisterVerify, and the countdown restarts and locks the button only if it is
            // currently clickable, so the timer is not started twice. On failure the reply is
            // shown as a toast.
            UserAction.onVerifyServer(getActivity(), phone, new UserActionListener() {

                @Override
                public void onSuccess(Object obj) {
                    mRefisterVerify = (String) obj;
                    if (btnVerify.isClickable()) {
                        timer.start();
                        btnVerify.setClickable(false);
                    }
                }

                @Override
                public void onFailed(Object obj) {
                    Toast.makeText(getActivity(), (String) obj, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The toggle ignores isChecked and flips whatever transformation the password field
            // currently has: plain text becomes masked, and anything else becomes plain. The
            // checkbox and the field therefore stay in step only if their starting states match.
            if (etPwd.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
    };


    private void testSure() {
        DybUserInfo userInfo = new DybUserInfo();
        userInfo.setId(12345678);
        userInfo.setTokens("12345678");
        DybSdkMatrix.onUserLoginSuccess(userInfo);
        FragmentManagerDlgUtils.dismissAll(getFragmentManager());
    }

    private void register() {
        // Disables confirm while the request is pending so repeated taps do not submit twice. Both
        // callbacks re-enable it.
        btnSure.setClickable(false);
        // Arguments go in this order: phone, password, the server reply, then the user-entered
        // code. On success the result is cast to DybUserInfo, reported as a login, and every SDK
        // dialog is dismissed. On failure the message is toasted and the dialog stays open for
        // another try.
        UserAction.onRegisterServer(phone, pwd, mRefisterVerify, verifyCode, new UserActionListener() {
            @Override
            public void onSuccess(Object obj) {
                btnSure.setClickable(true);
                DybSdkMatrix.onUserLoginSuccess((DybUserInfo) obj);
                FragmentManagerDlgUtils.dismissAll(getFragmentManager());
            }

            @Override
            public void onFailed(Object obj) {
                btnSure.setClickable(true);
                Toast.makeText(getActivity(), (String) obj, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancelling the timer here keeps ticks from updating the button after the dialog is gone.
        super.onDismiss(dialog);
        timer.cancel();
    }

    /**
     * Stores the String reply from the code request; a later successful resend overwrites it.
     */
    public void setmRefisterVerify(String verify) {
        mRefisterVerify = verify;
    }

}
