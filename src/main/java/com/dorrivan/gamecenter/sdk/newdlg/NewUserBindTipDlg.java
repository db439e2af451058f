/*
 * Shows a prompt, after a login, that offers to bind a phone number or to go straight into the
 * game for the account passed in. onCreate reads name, pwd and isFirstLogin from the fragment
 * arguments, so the dialog has to be created with those arguments set. onCreateView then builds
 * the view and wires the two buttons. Binding opens UserBindPhoneDlg on top of this dialog.
 * Playing sends the stored name and password to UserAction.onBindEnterGame and, on success,
 * reports the login with the stored isFirstLogin flag and closes this dialog.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import android.graphics.drawable.Drawable;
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
import com.dorrivan.gamecenter.sdk.utils.FragmentManagerDlgUtils;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

/**
 * 首次登陆绑定手机提示
 */
public class NewUserBindTipDlg extends BaseDialogFragment {

    private String name;
    private String pwd;
    private boolean isFirstLogin;

    private TextView tvUser;
    private TextView tvTip;
    private Button btnBind;
    private Button btnPlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        name = bundle.getString("name");
        pwd = bundle.getString("pwd");
        // When the key is absent the flag falls back to false, and it is later passed unchanged to
        // DybSdkMatrix.onUserLoginSuccess.
        isFirstLogin = bundle.getBoolean("isFirstLogin", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(ResourceUtil.getcolor("dyb_transparent"));
        View view = inflater.inflate(ResourceUtil.getlayout("dyb_user_sdk_bind_tip"), container);

        tvUser = (TextView) view.findViewById(ResourceUtil.getid("tv_user"));
        tvUser.setText("账号:" +name);

        tvTip = (TextView) view.findViewById(ResourceUtil.getid("tv_tips_info"));
        // The icon is sized to a 24dp square converted to device pixels. setCompoundDrawables,
        // unlike its WithIntrinsicBounds variant, draws nothing until bounds are set.
        int wh = SdkUtil.dip2px(getActivity(), 24);
        Drawable drawable = getResources().getDrawable(ResourceUtil.getMipmap("dyb_ic_tip_info"));
        drawable.setBounds(0, 0, wh, wh);
        tvTip.setCompoundDrawables(drawable, null, null, null);
        // The padding value is in raw pixels, not dp.
        tvTip.setCompoundDrawablePadding(4);

        btnBind = (Button) view.findViewById(ResourceUtil.getid("btn_bind"));
        btnBind.setOnClickListener(bindListener);

        btnPlay = (Button) view.findViewById(ResourceUtil.getid("btn_play"));
        btnPlay.setOnClickListener(playListener);

        return view;
    }

    /** 绑定手机 */
    View.OnClickListener bindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bind dialog is stacked on top of this one, and this tip stays open beneath it.
            FragmentManagerDlgUtils.showDialog(getFragmentManager(), new UserBindPhoneDlg(), "userBindPhoneDlg");
        }
    };

    /** 进入游戏 */
    View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is disabled while the request runs so a second tap cannot send another
            // request; both callbacks turn it back on.
            btnPlay.setClickable(false);
            UserAction.onBindEnterGame(getActivity(), name, pwd, new UserActionListener() {
                @Override
                public void onSuccess(Object data) {
                    btnPlay.setClickable(true);
                    DybUserInfo userInfo = (DybUserInfo) data;
                    // data is cast to DybUserInfo, so a success callback must deliver that type.
                    // The login is reported before this dialog is dismissed.
                    DybSdkMatrix.onUserLoginSuccess(userInfo, isFirstLogin);
                    dismiss();
                }

                @Override
                public void onFailed(Object data) {
                    btnPlay.setClickable(true);
                    // A failure payload is expected to be a String message, and it is shown as-is.
                    Toast.makeText(getActivity(), (String)data, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
}
