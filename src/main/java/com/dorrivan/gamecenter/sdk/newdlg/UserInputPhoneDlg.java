/*
 * Collects a phone number, asks the server through UserAction.onVerifyServer for a code, and on
 * success opens UserPhoneRegisterDlg with that number and the server's reply. The same screen also
 * offers guest login and a link to NewUserRegisterDlg. Guest login reports the returned user to
 * DybSdkMatrix and closes every SDK dialog. The phone field is shared state: the confirm handler
 * writes it after validation, and the request callback reads it later. Any touch on the dialog
 * window hides the soft keyboard.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.dorrivan.gamecenter.sdk.utils.DybProgressDialogUtil;
import com.dorrivan.gamecenter.sdk.utils.FragmentManagerDlgUtils;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

/**
 *
 * 输入手机号对话框
 *
 * */
public class UserInputPhoneDlg extends BaseDialogFragment {

    /**
     * Bound in onCreateView and read by the confirm handler at click time.
     */
    private EditText etPhone;
    /**
     * The trimmed, validated number. The confirm handler sets it before verifyCode runs, and
     * verifyCode's success callback reads it again.
     */
    private String phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title and makes the window background transparent so only the inflated
        // layout shows. The title feature must be requested before the dialog's content is set,
        // which is why these calls come first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Every touch on the window decor goes through onTouchListener, which hides the keyboard.
        getDialog().getWindow().getDecorView().setOnTouchListener(onTouchListener);
        View view = inflater.inflate(ResourceUtil.getlayout("dyb_user_sdk_input_phone"), container);
        ImageButton imgBack = (ImageButton) view.findViewById(ResourceUtil.getid("img_back"));
        imgBack.setOnClickListener(backClickListener);
        Button btnSure = (Button) view.findViewById(ResourceUtil.getid("btn_sure"));
        btnSure.setOnClickListener(sureClickListener);
        etPhone = (EditText) view.findViewById(ResourceUtil.getid("et_phone"));
        view.findViewById(ResourceUtil.getid("btn_guest_login")).setOnClickListener(guestLoginListener);
        view.findViewById(ResourceUtil.getid("btn_user_register")).setOnClickListener(userRegisterListener);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getid("rl_dlg"));
        // Width fills the parent and height wraps content. In landscape the box is pushed 72 dp
        // down from the top, converted to pixels by SdkUtil.dip2px. In portrait it is centered
        // instead.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (SdkUtil.isScreenOrientationLandscape(getActivity())) {
            layoutParams.setMargins(0, SdkUtil.dip2px(getActivity(), 72), 0, 0);
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }

        relativeLayout.setLayoutParams(layoutParams);
        return view;
    }

    private void testVerifyCode() {
        UserPhoneRegisterDlg verifyCodeDlg = new UserPhoneRegisterDlg();
        FragmentManagerDlgUtils.showDialog(getFragmentManager(), verifyCodeDlg, "verifyCodeDlg");
    }

    private void verifyCode() {
        // Asks the server for a code for the stored phone. On success the reply is cast to String
        // and handed, together with the number, to a new UserPhoneRegisterDlg, which sends both
        // back when registering. This dialog stays open beneath it. On failure the reply is shown
        // as a toast, so both outcomes expect a String payload.
        UserAction.onVerifyServer(getActivity(), phone, new UserActionListener() {
            @Override
            public void onSuccess(Object obj) {
                UserPhoneRegisterDlg verifyCodeDlg = new UserPhoneRegisterDlg();
                verifyCodeDlg.setPhone(phone);
                verifyCodeDlg.setmRefisterVerify((String) obj);
                FragmentManagerDlgUtils.showDialog(getFragmentManager(), verifyCodeDlg, "verifyCodeDlg");
            }

            @Override
            public void onFailed(Object obj) {
                Toast.makeText(getActivity(), (String) obj, Toast.LENGTH_SHORT).show();
            }
        });
    }

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The keyboard is hidden only on ACTION_DOWN, and only when an input method is active
            // and the fragment view exists to supply a window token. Returning false leaves the
            // event unconsumed so normal touch handling continues.
            InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (manager.isActive()) {
                    if (getView() != null) {
                        manager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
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
            // Surrounding whitespace is trimmed before SdkUtil.isPhoneNumber checks the format. An
            // invalid or empty entry only shows the localized format error and sends nothing to
            // the server.
            phone = etPhone.getText().toString().trim();
            if (!SdkUtil.isPhoneNumber(phone)) {
                String error = getActivity().getString(ResourceUtil.getstring("dyb_web_mobleformat_error"));
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            } else {
                verifyCode();
            }
        }
    };

    View.OnClickListener guestLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The tapped button is disabled and a progress dialog is shown while the guest request
            // is pending, so repeat taps cannot send duplicate requests. Both callbacks undo these
            // two steps before doing anything else.
            v.setClickable(false);
            DybProgressDialogUtil.showProgressDialogUtil(getActivity());
            UserAction.onGuestRegisterServer(getActivity(), new UserActionListener() {
                @Override
                public void onSuccess(Object obj) {
                    v.setClickable(true);
                    DybProgressDialogUtil.dismissDialog();
                    // The reply is cast to DybUserInfo and reported as a successful login. Then
                    // every dialog managed by FragmentManagerDlgUtils is dismissed, not just this
                    // one.
                    DybSdkMatrix.onUserLoginSuccess((DybUserInfo) obj);
                    FragmentManagerDlgUtils.dismissAll(getFragmentManager());
                }

                @Override
                public void onFailed(Object obj) {
                    v.setClickable(true);
                    DybProgressDialogUtil.dismissDialog();
                    Toast.makeText(getActivity(), (String) obj, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    View.OnClickListener userRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the account registration dialog on top without dismissing this one.
            FragmentManagerDlgUtils.showDialog(getFragmentManager(), new NewUserRegisterDlg(), "userRegisterDlg");
        }
    };

}
