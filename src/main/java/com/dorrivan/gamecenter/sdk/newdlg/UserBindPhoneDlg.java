/*
 * Binds a phone number to an account with an SMS code, then logs in through the bind. The account
 * comes either from the typed name or from a popup list of saved accounts held by DataUtil;
 * picking one fills the name field and loads that account's saved password into pwd. onResume
 * preloads saved entry 0 while pwd is still null. "Get code" checks the phone and name, picks the
 * normal or guest verify request by USerUtil.getUserType, and on success stores the returned value
 * and starts a 60-second lockout on the button. "Login" sends phone, pwd, that stored value and
 * the typed code to the matching bind-login request, and on success closes all dialogs and reports
 * the user to DybSdkMatrix.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.action.UserAction;
import com.dorrivan.gamecenter.sdk.action.UserActionListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.FragmentManagerDlgUtils;
import com.dorrivan.gamecenter.sdk.utils.OptionsAdapter;
import com.dorrivan.gamecenter.sdk.utils.OptionsListener;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;
import com.dorrivan.gamecenter.sdk.utils.USerUtil;

/**
 * 绑定手机号
 */
public class UserBindPhoneDlg extends BaseDialogFragment {

    /**
     * Password of the selected saved account, set only by setUserStatue; it stays null until an
     * entry is loaded, and onResume treats null as "nothing selected yet". Typing a different name
     * does not change it.
     */
    private String pwd;

    private ImageView imgUserList;
    private LinearLayout rlUser;
    private EditText etUserName;
    private EditText etPhone;
    private EditText etVerify;
    private Button btnVerify;
    private Button btnLogin;

    /**
     * Set from the fields on each get-code click and reused by login, so editing the name or phone
     * after requesting a code does not change what login sends or which account type it checks.
     */
    private String name;
    private String phone;
    /**
     * Built once, on the first tap of the account list, and reused for later taps.
     */
    private PopupWindow userWindow;

    /**
     * Value returned by a successful verify request, passed along with the typed code at login; it
     * stays null until a code has been requested.
     */
    private String mRefisterVerify;

    private String verifyCode;

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if(imm.isActive() && getView() != null) {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
            return false;
        }
    };

    /**
     * 返回注册界面
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //返回注册界面
            dismiss();
        }
    };

    //点击弹出帐号列表
    View.OnClickListener userListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup only opens when saved accounts exist. It is built on first use because
            // initPopupWindow reads rlUser's width, which is only known once the layout has been
            // measured.
            if (DataUtil.getAllUserNumber() > 0){
                if (userWindow == null) {
                    initPopupWindow();
                }
                // The popup is 10 px narrower than rlUser, so offsetting it 5 px right centres it
                // under the row (5 px margin each side); -1 pulls it up by one pixel.
                userWindow.showAsDropDown(rlUser, 5, -1);
            }
        }
    };

    //点击获取验证码
    View.OnClickListener verifyListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            phone = etPhone.getText().toString().trim();
            name = etUserName.getText().toString().trim();
            // The phone is checked before the name; the first failing check shows its message and
            // stops, so no request is sent.
            if (!SdkUtil.isPhoneNumber(phone)) {
                String error = getActivity().getString(ResourceUtil.getstring("dyb_web_mobleformat_error"));
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(name)) {
                String error = getActivity().getString(ResourceUtil.getstring("dyb_register_account_input_hint"));
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                return;
            }
            // The saved account type for this name selects the verify endpoint; a name with
            // neither type gets an error toast and no request.
            if (USerUtil.getUserType(getActivity(), name) == DybUserInfo.TYPE_NORMAL) {
                normalBindVerify();
            } else if (USerUtil.getUserType(getActivity(), name) == DybUserInfo.TYPE_GUEST) {
                guestBindVerify();
            } else {
                Toast.makeText(getActivity(), "账号类型错误", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //点击登录
    View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            verifyCode = etVerify.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            // name is the value captured at the last get-code click, not the current field text;
            // if no code was ever requested it is still null.
            int userType = USerUtil.getUserType(getActivity(), name);
            if (userType == DybUserInfo.TYPE_NORMAL) {
                normalLogin();
            } else if (userType == DybUserInfo.TYPE_GUEST) {
                guestLogin();
            } else {
                Toast.makeText(getActivity(), "账号类型错误", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //60秒倒计时
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnVerify.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            btnVerify.setClickable(true);
            btnVerify.setText("获取验证码");
        }
    };

    /**
     * Same dialog setup as the other SDK dialogs: no title, transparent background, and the touch
     * listener that hides the keyboard on any touch in the window.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉Dialog默认的Title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置透明背景
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //全局触摸事件处理
        getDialog().getWindow().getDecorView().setOnTouchListener(onTouchListener);

        View view = inflater.inflate(ResourceUtil.getlayout("dyb_user_bind_phone"), container);
        rlUser = (LinearLayout) view.findViewById(ResourceUtil.getid("rl_user"));
        ImageButton imgBack = (ImageButton) view.findViewById(ResourceUtil.getid("img_back"));
        imgBack.setOnClickListener(backClickListener);
        imgUserList = (ImageView) view.findViewById(ResourceUtil.getid("img_user_list"));
        imgUserList.setOnClickListener(userListListener);
        etUserName = (EditText) view.findViewById(ResourceUtil.getid("et_user_name"));
        etPhone = (EditText) view.findViewById(ResourceUtil.getid("et_phone"));
        etVerify = (EditText) view.findViewById(ResourceUtil.getid("et_verify"));
        btnVerify = (Button) view.findViewById(ResourceUtil.getid("btn_identifying_code"));
        btnVerify.setOnClickListener(verifyListener);
        // The login button uses the id btn_register from the shared layout.
        btnLogin = (Button) view.findViewById(ResourceUtil.getid("btn_register"));
        btnLogin.setOnClickListener(loginListener);

        //兼容竖屏操作
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getid("rl_dlg"));
        // In portrait the root container gets full width and wrapped height, centred; landscape
        // keeps the layout's own parameters.
        if (!SdkUtil.isScreenOrientationLandscape(getActivity())) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            relativeLayout.setLayoutParams(layoutParams);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //默认初始帐号，已选的帐号不再重置
        if (pwd == null) {
            setUserStatue(0);
        }
    }

    /**
     * Normal-account code request; it differs from guestBindVerify only in the UserAction method
     * called, and both send name, pwd and phone.
     */
    private void normalBindVerify() {
        UserAction.onNormalBindVerifyServer(getActivity(), name, pwd, phone, new UserActionListener() {
            @Override
            public void onSuccess(Object obj) {
                // Disabling the button before starting the timer stops a second code request
                // during the 60-second wait.
                btnVerify.setClickable(false);
                mRefisterVerify = (String) obj;
                timer.start();
            }

            @Override
            public void onFailed(Object obj) {
                Toast.makeText(DybSdkMatrix.getActivty(), (String) obj, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void guestBindVerify() {
        UserAction.onBindVerifyServer(getActivity(), name, pwd, phone, new UserActionListener() {
            @Override
            public void onSuccess(Object obj) {
                btnVerify.setClickable(false);
                mRefisterVerify = (String) obj;
                timer.start();
            }

            @Override
            public void onFailed(Object obj) {
                Toast.makeText(DybSdkMatrix.getActivty(), (String) obj, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Normal-account bind login: it sends phone, not name, plus pwd, the stored verify value and
     * the typed code; the login button stays disabled until a callback arrives.
     */
    private void normalLogin() {
        btnLogin.setClickable(false);
        UserAction.onNormalBindLoginServer(phone, pwd, mRefisterVerify, verifyCode, new UserActionListener() {
            @Override
            public void onSuccess(Object obj) {
                btnLogin.setClickable(true);
                // All dialogs are closed before the login is reported, using the fragment manager
                // of DybSdkMatrix's activity.
                FragmentManagerDlgUtils.dismissAll(DybSdkMatrix.getActivty().getFragmentManager());
                DybSdkMatrix.onUserLoginSuccess((DybUserInfo) obj, false);
            }

            @Override
            public void onFailed(Object obj) {
                btnLogin.setClickable(true);
                Toast.makeText(DybSdkMatrix.getActivty(), (String) obj, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Guest-account counterpart of normalLogin, calling onBindLoginServer with the same arguments
     * and the same callback handling.
     */
    private void guestLogin() {
        btnLogin.setClickable(false);
        UserAction.onBindLoginServer(phone, pwd, mRefisterVerify, verifyCode, new UserActionListener() {
            @Override
            public void onSuccess(Object obj) {
                btnLogin.setClickable(true);
                FragmentManagerDlgUtils.dismissAll(DybSdkMatrix.getActivty().getFragmentManager());
                DybSdkMatrix.onUserLoginSuccess((DybUserInfo) obj, false);
            }

            @Override
            public void onFailed(Object obj) {
                btnLogin.setClickable(true);
                Toast.makeText(DybSdkMatrix.getActivty(), (String) obj, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initPopupWindow() {
        // Inflated without a parent because the popup window, not the dialog, hosts this list.
        View popView = getActivity().getLayoutInflater().inflate(ResourceUtil.getlayout("dyb_user_sdk_option"), null);
        ListView listView = (ListView) popView.findViewById(ResourceUtil.getid("list_items"));
        listView.setFocusableInTouchMode(true);
        OptionsAdapter optionsAdapter = new OptionsAdapter(DybSdkMatrix.getActivty(), new OptionsListener() {
            @Override
            public void onDeleteItem(int index) {
                //删除完数据，如果没有用户时，隐藏pop
                if (DataUtil.getAllUserNumber() < 1) {
                    userWindow.dismiss();
                }
            }

            @Override
            public void onClickItem(int index) {
                // Choosing a row closes the popup and loads that saved account's name and
                // password.
                userWindow.dismiss();
                setUserStatue(index);
            }
        });

        listView.setAdapter(optionsAdapter);
        // Width is rlUser's width minus 10 px with a fixed height of 260 px; focusable true lets
        // the popup take touches and the back key while it is open.
        userWindow = new PopupWindow(popView, rlUser.getWidth() -10, 260, true);
        // An outside touch can only dismiss the popup when it also has a background drawable,
        // which is why the background is set next.
        userWindow.setOutsideTouchable(true);
        userWindow.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getcolor("dyb_usersdk_white")));
    }

    //设置帐号状态
    private void setUserStatue(int index) {
        // Fills the name field from saved entry index and stores that entry's password in pwd; the
        // name field is not read back until the next get-code click.
        etUserName.setText(DataUtil.getUserName(index));
        pwd = DataUtil.getUserPwd(index);
    }
}
