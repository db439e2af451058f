/*
 * Collects a user name, password and password confirmation, sends them to
 * UserAction.onRegisterServer, and on success reports the returned DybUserInfo as a logged-in user
 * to DybSdkMatrix and closes every dialog of the SDK's activity. On failure it shows the returned
 * message as a toast and leaves the form open. onCreateView inflates the layout by resource name
 * and wires the back, register and keyboard-hiding listeners. The register button is made
 * unclickable while a request is pending and made clickable again in both callbacks.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import android.content.Context;
import android.os.Bundle;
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
 * 注册
 */
public class NewUserRegisterDlg extends BaseDialogFragment {

    private EditText etUserName;
    private EditText etPwd;
    private EditText etPwdConfirm;
    private Button btnRegister;

    /**
     * Attached to the window's decor view, so a touch that starts anywhere in the dialog hides the
     * soft keyboard; returning false leaves the event unconsumed, so fields and buttons still get
     * their clicks.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (imm.isActive() && getView() != null) {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
            return false;
        }
    };

    /**
     * 返回登录界面
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //返回登录界面
            dismiss();
        }
    };

    /**
     * 点击注册
     */
    View.OnClickListener registerListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // No checks are made here: all three trimmed strings, including the confirmation, go
            // straight to onRegisterServer, and any mismatch or empty value is reported back
            // through onFailed.
            String userName = etUserName.getText().toString().trim();
            String pwd = etPwd.getText().toString().trim();
            String pwdConfirm = etPwdConfirm.getText().toString().trim();
            //点击注册后，注册按钮变成不可点击状态
            v.setClickable(false);
            // The button was disabled just above so repeated taps cannot send a second request
            // while this one is pending; each callback re-enables it through the same view
            // reference.
            UserAction.onRegisterServer(getActivity(), userName, pwd, pwdConfirm, new UserActionListener() {
                @Override
                public void onSuccess(Object obj) {
                    //注册成功后，注册按钮可点击
                    v.setClickable(true);
                    // The success payload is cast to DybUserInfo, so the action must deliver that
                    // type here.
                    DybSdkMatrix.onUserLoginSuccess((DybUserInfo) obj);
                    // Uses the fragment manager of the activity held by DybSdkMatrix, so the whole
                    // dialog stack closes, not only this dialog.
                    FragmentManagerDlgUtils.dismissAll(DybSdkMatrix.getActivty().getFragmentManager());
                }

                @Override
                public void onFailed(Object obj) {
                    //注册失败后，注册按钮可点击
                    v.setClickable(true);
                    // The failure payload is cast to String and shown as the message.
                    Toast.makeText(DybSdkMatrix.getActivty(), (String) obj, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉Dialog默认的Title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置透明背景
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //全局触摸事件处理
        getDialog().getWindow().getDecorView().setOnTouchListener(onTouchListener);

        // Layout and view ids are looked up by name through ResourceUtil, so renaming a resource
        // breaks these lookups at run time rather than at compile time.
        View view = inflater.inflate(ResourceUtil.getlayout("dyb_user_sdk_new_register"), container);
        ImageButton imgBack = (ImageButton) view.findViewById(ResourceUtil.getid("img_back"));
        imgBack.setOnClickListener(backClickListener);
        etUserName = (EditText) view.findViewById(ResourceUtil.getid("et_user_name"));
        etPwd = (EditText) view.findViewById(ResourceUtil.getid("et_pwd"));
        etPwdConfirm = (EditText) view.findViewById(ResourceUtil.getid("et_pwd_confirm"));
        btnRegister = (Button) view.findViewById(ResourceUtil.getid("btn_register"));
        btnRegister.setOnClickListener(registerListener);

        //兼容竖屏操作
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getid("rl_dlg"));
        // In portrait the root container is set to full width and wrapped height, centred inside
        // its FrameLayout parent; in landscape the layout's own parameters are kept.
        if (!SdkUtil.isScreenOrientationLandscape(getActivity())) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            relativeLayout.setLayoutParams(layoutParams);
        }

        return view;
    }
}
