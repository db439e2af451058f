/*
 * Shown for a remembered account: it displays the account name and counts down, then logs in
 * automatically unless the switch button is tapped first. onCreate reads "name" and "pwd" from the
 * arguments and builds the timer, onCreateView starts it, and onDismiss cancels it. When the count
 * ends, a name that is a phone number, or one that USerUtil reports as bound, logs in through
 * UserAction.onLoginServer behind a progress dialog. Any other name opens NewUserBindTipDlg with
 * the same credentials, and this dialog closes. Tapping switch closes all dialogs and opens
 * NewUserLoginDlg instead.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.action.UserAction;
import com.dorrivan.gamecenter.sdk.action.UserActionListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DybProgressDialogUtil;
import com.dorrivan.gamecenter.sdk.utils.FragmentManagerDlgUtils;
import com.dorrivan.gamecenter.sdk.utils.MyCountDownTimer;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;
import com.dorrivan.gamecenter.sdk.utils.USerUtil;

/**
 * 用户已经登录过时显示信息，将在N秒后自动登录
 */
public class SignInDlg extends BaseDialogFragment {

    private TextView tvUser;
    private Button btnSwitch;

    /**
     * Default countdown in milliseconds (4 seconds), kept when the resource lookup below throws.
     */
    private static final long COUNT_DOWN_TIME = 4000;
    private MyCountDownTimer timer;
    private String name;
    private String pwd;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing all dialogs also closes this one, which cancels the timer in onDismiss
            // before the login dialog appears.
            FragmentManagerDlgUtils.dismissAll(getFragmentManager());
            FragmentManagerDlgUtils.showDialog(getFragmentManager(), new NewUserLoginDlg(), "userLoginDlg");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the dialog is shown; without them getString is called on
        // null and onCreate throws.
        Bundle bundle = getArguments();
        name = bundle.getString("name");
        pwd = bundle.getString("pwd");
        long countDow = COUNT_DOWN_TIME;
        try {
            // An integer resource named dyb_count_down_time overrides the default; if it throws
            // NotFoundException, 4000 ms is kept.
            countDow = getResources().getInteger(ResourceUtil.getInt("dyb_count_down_time"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        timer = new MyCountDownTimer(countDow, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors, so 3500 ms remaining shows 3 and anything under 1000 ms
                // shows 0.
                long second = millisUntilFinished/1000;
                btnSwitch.setText("切换账号(" + second + ")");
                // A tick with less than one second left calls onFinish directly, starting the
                // login from the tick rather than waiting for the timer's own finish call.
                if (second == 0) {
                    onFinish();
                }
            }

            @Override
            public void onFinish() {
                // Phone-number accounts skip the bind check and log in at once.
                if (SdkUtil.isPhoneNumber(name)) {
                    normalLogin();
                } else {
                    //是否绑定过
                    if (USerUtil.getUserBind(getActivity(), name)){
                        normalLogin();
                    } else {
                        //跳转到用户绑定信息对话框
                        NewUserBindTipDlg userBindTipDlg = new NewUserBindTipDlg();
                        userBindTipDlg.setCancelable(false);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        bundle.putString("pwd", pwd);
                        // The bind prompt receives the same name and password, with isFirstLogin
                        // false because this account has logged in before.
                        bundle.putBoolean("isFirstLogin", false);
                        userBindTipDlg.setArguments(bundle);
                        // The bind prompt is shown through this dialog's fragment manager before
                        // this dialog dismisses itself.
                        FragmentManagerDlgUtils.showDialog(getFragmentManager(), userBindTipDlg, "userBindTipDlg");
                        dismiss();
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉Dialog默认的Title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置透明背景
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View view = inflater.inflate(ResourceUtil.getlayout("dyg_user_sign_in", getActivity()), container);
        tvUser = (TextView) view.findViewById(ResourceUtil.getid("tv_user"));
        tvUser.setText("账号:" + name);
        btnSwitch = (Button) view.findViewById(ResourceUtil.getid("btn_switch"));
        btnSwitch.setOnClickListener(onClickListener);

        //启动倒计时
        timer.start();

        return view;
    }

    /**
     * Shows a progress dialog, logs in with the stored name and password, and on success reports
     * the user with a false flag and closes only this dialog; on failure it hides the progress
     * dialog and shows the returned message, leaving this dialog open with the countdown already
     * over.
     */
    private void normalLogin() {
        DybProgressDialogUtil.showProgressDialogUtil(getActivity());
        UserAction.onLoginServer(getActivity(), name, pwd, new UserActionListener() {
            @Override
            public void onSuccess(Object obj) {
                DybProgressDialogUtil.dismissDialog();
                DybSdkMatrix.onUserLoginSuccess((DybUserInfo) obj, false);
                dismiss();
            }

            @Override
            public void onFailed(Object obj) {
                DybProgressDialogUtil.dismissDialog();
                Toast.makeText(getActivity(), (String) obj, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling here stops a pending countdown from starting a login after the dialog has
        // gone, whether it closed through switch, dismissAll or the back key.
        timer.cancel();
    }
}
