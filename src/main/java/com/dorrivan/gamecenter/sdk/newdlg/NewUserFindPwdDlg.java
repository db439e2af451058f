/*
 * Recovers an account by phone. The user enters a phone number and requests a verification code,
 * then enters the code and a new password, and the result is a login. The verify-code button
 * checks the phone format and calls UserAction.onFindPwdVerifyServer. On success it stores the
 * returned string in mRefisterVerify and starts a 60-second countdown that locks the button. The
 * confirm button requires a non-empty code and password, then login sends phone, password,
 * mRefisterVerify and code to UserAction.onFindPwdRegisterServer. Success closes every dialog and
 * reports the login. Dismissing the dialog cancels the countdown.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
 * 找回密码
 */
public class NewUserFindPwdDlg extends BaseDialogFragment {

    private Button btnSure;
    private EditText etPhone;
    private EditText etVerify;
    private EditText etPwd;
    private Button btnVerify;

    /**
     * The phone number is captured only when a code is requested, so login submits that value even
     * if the phone field is edited afterwards.
     */
    private String phone;
    private String verifyCode;
    private String pwd;

    /**
     * This stays null until a code request succeeds, and login passes whatever it holds at the
     * moment of confirming.
     */
    private String mRefisterVerify;// 服务端返回的验证信息

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touching anywhere on the dialog window hides the soft keyboard, through onTouchListener.
        getDialog().getWindow().getDecorView().setOnTouchListener(onTouchListener);

        View view = inflater.inflate(ResourceUtil.getlayout("dyb_user_find_pwd"), container);

        ImageButton imgBack = (ImageButton) view.findViewById(ResourceUtil.getid("img_back"));
        imgBack.setOnClickListener(backClickListener);

        btnSure = (Button) view.findViewById(ResourceUtil.getid("btn_sure"));
        btnSure.setOnClickListener(sureClickListener);

        etPhone = (EditText) view.findViewById(ResourceUtil.getid("et_phone"));
        etVerify = (EditText) view.findViewById(ResourceUtil.getid("et_verify"));
        etPwd = (EditText) view.findViewById(ResourceUtil.getid("et_pwd"));
        btnVerify = (Button) view.findViewById(ResourceUtil.getid("btn_identifying_code"));
        btnVerify.setOnClickListener(onVerifyCodeListener);

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getid("rl_dlg"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // In landscape the dialog is pinned 40dp below the top. In portrait it is centred.
        if (SdkUtil.isScreenOrientationLandscape(getActivity())) {// 横屏
            layoutParams.setMargins(0, SdkUtil.dip2px(getActivity(), 40), 0, 0);
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }
        relativeLayout.setLayoutParams(layoutParams);

        return view;
    }

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // view is the decor view that got the touch, and its window token tells the input
                // method which window's keyboard to hide.
                if (inputMethodManager.isActive() && view != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            // Returning false leaves the touch unconsumed, so hiding the keyboard does not swallow
            // taps meant for the fields.
            return false;
        }
    };

    /** 返回按钮点击事件监听 */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /** 确定按钮点击事件监听 */
    View.OnClickListener sureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            verifyCode = etVerify.getText().toString().trim();
            pwd = etPwd.getText().toString().trim();

            // The code is checked before the password, so only the first missing one is reported.
            // The phone is not checked again here.
            if (TextUtils.isEmpty(verifyCode)) {
                Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
                return ;
            }
            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
                return ;
            }

            login();
        }
    };

    /** 获取验证码 */
    View.OnClickListener onVerifyCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            phone = etPhone.getText().toString().trim();
            if (!SdkUtil.isPhoneNumber(phone)) {
                String moble_format_error = getActivity().getString(ResourceUtil.getstring("dyb_web_mobleformat_error"));
                Toast.makeText(getActivity(), moble_format_error, Toast.LENGTH_SHORT).show();
            } else {
                UserAction.onFindPwdVerifyServer(getActivity(), phone, new UserActionListener() {
                    @Override
                    public void onSuccess(Object data) {
                        mRefisterVerify = (String) data;
                        // If the button is already locked, the countdown is already running. A
                        // repeated success then only refreshes mRefisterVerify and does not
                        // restart the timer.
                        if (btnVerify.isClickable()) {
                            btnVerify.setClickable(false);
                            btnVerify.setTextColor(btnVerify.getResources().getColor(ResourceUtil.getcolor("dyb_usersdk_white")));
                            btnVerify.setBackgroundColor(btnVerify.getResources().getColor(ResourceUtil.getcolor("dyb_usersdk_green")));
                            timer.start();
                        }
                    }

                    @Override
                    public void onFailed(Object data) {
                        Toast.makeText(getActivity(), (String)data, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /** 时间倒计时 */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onFinish() {
            // Only a locked button is unlocked, and it gets its original label back.
            if (!btnVerify.isClickable()) {
                btnVerify.setClickable(true);
                btnVerify.setText("获取验证码");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnVerify.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }
    };

    /** 登陆 */
    private void login() {
        // The button is disabled for the length of the request, and both callbacks turn it back
        // on.
        btnSure.setClickable(false);
        UserAction.onFindPwdRegisterServer(phone, pwd, mRefisterVerify, verifyCode, new UserActionListener() {
            @Override
            public void onSuccess(Object data) {
                btnSure.setClickable(true);
                // Every SDK dialog, including any underneath this one, is closed before the login
                // is reported.
                FragmentManagerDlgUtils.dismissAll(getFragmentManager());
                DybUserInfo userInfo = (DybUserInfo) data;
                DybSdkMatrix.onUserLoginSuccess(userInfo, false);
            }

            @Override
            public void onFailed(Object data) {
                btnSure.setClickable(true);
                Toast.makeText(getActivity(), (String)data, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The countdown is cancelled before super.onDismiss so its callbacks stop touching
        // btnVerify once the dialog is gone.
        timer.cancel();
        super.onDismiss(dialog);
    }
}
