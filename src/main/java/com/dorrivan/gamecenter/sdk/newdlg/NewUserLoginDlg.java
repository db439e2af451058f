/*
 * Runs account-and-password login. The dialog also offers a saved-accounts dropdown, a password
 * visibility toggle, and links to password recovery, phone binding and a choice of other login
 * methods. onResume fills the fields from saved account 0 through DataUtil, and picking a dropdown
 * row refills them from that row's index. The confirm button requires a non-empty account and a
 * password accepted by SdkUtil.isPassWord, then calls UserAction.onLoginServer behind a progress
 * dialog. Success closes all dialogs and reports the login, and failure shows the returned
 * message. The back button closes every dialog and opens UserSwitchLoginDlg.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.dorrivan.gamecenter.sdk.utils.DybProgressDialogUtil;
import com.dorrivan.gamecenter.sdk.utils.FragmentManagerDlgUtils;
import com.dorrivan.gamecenter.sdk.utils.OptionsAdapter;
import com.dorrivan.gamecenter.sdk.utils.OptionsListener;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

public class NewUserLoginDlg extends BaseDialogFragment {

    private LinearLayout llUserName;
    private EditText etUserName;
    private EditText etPwd;
    private ImageView imgUserList;
    private CheckBox cbShowPwd;
    private Button btnSure;
    private Button btnFindPwd; 
    private Button btnBind;

    /**
     * The popup is built on the first tap of the list icon and then reused, so its width is fixed
     * from llUserName's width at that moment.
     */
    private PopupWindow userWindow; // 弹出框控件

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().getDecorView().setOnTouchListener(onTouchListener);

        View view = inflater.inflate(ResourceUtil.getlayout("dyb_user_sdk_new_user_login"), container);

        llUserName = (LinearLayout) view.findViewById(ResourceUtil.getid("ll_user_name")); 

        ImageButton imgBack = (ImageButton) view.findViewById(ResourceUtil.getid("img_back"));
        imgBack.setOnClickListener(backClickListener);

        etUserName = (EditText) view.findViewById(ResourceUtil.getid("et_user_name"));
        etPwd = (EditText) view.findViewById(ResourceUtil.getid("et_pwd"));

        imgUserList = (ImageView) view.findViewById(ResourceUtil.getid("img_user_list"));
        imgUserList.setOnClickListener(userListListener);

        cbShowPwd = (CheckBox) view.findViewById(ResourceUtil.getid("cb_show_pwd"));
        cbShowPwd.setOnCheckedChangeListener(onCheckedChangeListener);
        
        btnSure = (Button) view.findViewById(ResourceUtil.getid("btn_sure"));
        btnSure.setOnClickListener(sureClickListener);
        
        // Both button icons share one 24dp square in pixels, because setCompoundDrawables draws
        // nothing without explicit bounds.
        int wh = SdkUtil.dip2px(getActivity(), 24);
        btnFindPwd = (Button) view.findViewById(ResourceUtil.getid("btn_find_pwd"));
        Drawable drawable = getResources().getDrawable(ResourceUtil.getMipmap("dyb_ic_pwd_dark"));
        drawable.setBounds(0, 0, wh, wh);
        btnFindPwd.setCompoundDrawables(drawable, null, null, null);
        btnFindPwd.setCompoundDrawablePadding(4);
        btnFindPwd.setOnClickListener(findPwdListener);
        
        btnBind = (Button) view.findViewById(ResourceUtil.getid("btn_bind_phone"));
        drawable = getResources().getDrawable(ResourceUtil.getMipmap("dyb_ic_phone_dark"));
        drawable.setBounds(0, 0, wh, wh);
        btnBind.setCompoundDrawables(drawable, null, null, null);
        btnBind.setCompoundDrawablePadding(4);
        btnBind.setOnClickListener(bindPhoneListener);
        
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getid("rl_dlg"));
        // Only portrait replaces the layout params, centring the dialog. Landscape keeps the
        // params from the layout resource.
        if (!SdkUtil.isScreenOrientationLandscape(getActivity())) {// 竖屏
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            relativeLayout.setLayoutParams(layoutParams);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so anything typed into the fields is replaced by saved
        // account 0.
        setUserStatue(0);
    }

    /**
     * index selects an entry in DataUtil's saved accounts. The dropdown passes the tapped row's
     * position here, so rows are taken to follow DataUtil's index order.
     */
    private void setUserStatue(int index) {
        etUserName.setText(DataUtil.getUserName(index));
        etPwd.setText(DataUtil.getUserPwd(index));
    }
    
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The keyboard is hidden using the fragment's root view token. The method returns
                // false so the touch still reaches the views.
                if (inputMethodManager.isActive() && getView() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
            return false;
        }
    };

    /** 选择其他登录点击回调 */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManagerDlgUtils.dismissAll(getFragmentManager());
            FragmentManagerDlgUtils.showDialog(getFragmentManager(), new UserSwitchLoginDlg(), "userSwitchLoginDlg");
        }
    };

    /** 显示所有账号列表 */
    View.OnClickListener userListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no saved accounts the list icon does nothing, and no popup is created.
            if (DataUtil.getAllUserNumber() > 0) {
                if (userWindow == null) {
                    initPopupWindow();
                }
                // The popup drops below llUserName, shifted 5px right and 1px up. Together with
                // its width of llUserName width minus 10, that leaves a 5px inset on each side.
                userWindow.showAsDropDown(llUserName, 5, -1);
            }
        }
    };

    /** 密码开关监听 */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The toggle ignores isChecked and flips whatever transformation is currently set.
            // From the masked state, the first change shows the plain text and the next one masks
            // it again.
            if (etPwd.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
    };

    /** 登录确定按钮回调 */
    View.OnClickListener sureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userName = etUserName.getText().toString().trim();
            final String pwd = etPwd.getText().toString().trim();

            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(getActivity(), "请输入账号", Toast.LENGTH_SHORT).show();
            } else {
                // The account is only required to be non-empty, while the password must pass
                // SdkUtil.isPassWord. Its error text comes from a string resource.
                if (!SdkUtil.isPassWord(pwd)) {
                    Toast.makeText(getActivity(), getActivity().getText(ResourceUtil.getstring("dyb_web_passform_error")), Toast.LENGTH_SHORT).show();
                } else {
                    // The button is disabled and a progress dialog is shown until a callback runs.
                    // Both callbacks re-enable the button and dismiss the progress dialog.
                    btnSure.setClickable(false);
                    DybProgressDialogUtil.showProgressDialogUtil(getActivity());
                    UserAction.onLoginServer(getActivity(), userName, pwd, new UserActionListener() {
                        @Override
                        public void onSuccess(Object data) {
                            btnSure.setClickable(true);
                            DybProgressDialogUtil.dismissDialog();
                            DybUserInfo userInfo = (DybUserInfo) data;
                            // All SDK dialogs are closed before the login is reported to
                            // DybSdkMatrix.
                            FragmentManagerDlgUtils.dismissAll(getFragmentManager());
                            DybSdkMatrix.onUserLoginSuccess(userInfo, false);
                        }

                        @Override
                        public void onFailed(Object data) {
                            btnSure.setClickable(true);
                            DybProgressDialogUtil.dismissDialog();
                            Toast.makeText(getActivity(), (String)data, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };

    /** 找回密码 */
    View.OnClickListener findPwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Password recovery opens on top, and this login dialog stays open beneath it.
            FragmentManagerDlgUtils.showDialog(getFragmentManager(), new NewUserFindPwdDlg(), "userFindPwdDlg");
        }
    };
    
    /** 快速绑定手机 */
    View.OnClickListener bindPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManagerDlgUtils.showDialog(getFragmentManager(), new UserBindPhoneDlg(), "userBindPhoneDlg");
        }
    };

    /**
     * 初始化PopupWindow
     */
    private void initPopupWindow() {
        View popView = getActivity().getLayoutInflater().inflate(ResourceUtil.getlayout("dyb_user_sdk_option"), null);
        ListView listView = (ListView) popView.findViewById(ResourceUtil.getid("list_items"));
        listView.setFocusableInTouchMode(true);
        // The adapter is built with DybSdkMatrix.getActivty() rather than getActivity().
        OptionsAdapter optionsAdapter = new OptionsAdapter(DybSdkMatrix.getActivty(), new OptionsListener() {

            @Override
            public void onDeleteItem(int position) {
                // After a delete, the popup closes only once no saved accounts remain; otherwise
                // it stays open on the shorter list.
                if (DataUtil.getAllUserNumber() < 1){
                    userWindow.dismiss();
                }
            }

            @Override
            public void onClickItem(int position) {
                // Tapping a row closes the popup and loads that row's account into both fields.
                userWindow.dismiss();
                setUserStatue(position);
            }
        });
        listView.setAdapter(optionsAdapter);

        // The height of 260 is in pixels. Passing true makes the popup focusable, so it takes
        // input while shown.
        userWindow = new PopupWindow(popView, llUserName.getWidth() - 10, 260, true);
        userWindow.setOutsideTouchable(true);
        // A background drawable is set so touches outside the popup can dismiss it; on older
        // platform versions PopupWindow ignores outside touches without one.
        userWindow.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getcolor("dyb_usersdk_white")));
    }
}
