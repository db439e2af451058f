/*
 * Shows three entry choices and routes each one. Quick start registers a guest account through
 * UserAction.onGuestRegisterServer, reports the returned user to DybSdkMatrix and dismisses only
 * this dialog. The phone option opens UserInputPhoneDlg, and the third image opens
 * NewUserLoginDlg. Both open on top of this dialog, which stays open.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.action.UserAction;
import com.dorrivan.gamecenter.sdk.action.UserActionListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DybProgressDialogUtil;
import com.dorrivan.gamecenter.sdk.utils.FragmentManagerDlgUtils;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;

public class UserSwitchLoginDlg extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog content is set. The transparent
        // background leaves only the inflated layout visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(ResourceUtil.getlayout("dyb_user_sdk_switch_login"), container);
        ImageView imgQuickStart = (ImageView) view.findViewById(ResourceUtil.getid("img_quick_start"));
        imgQuickStart.setOnClickListener(quickStartListener);
        ImageView imgPhoneRegister = (ImageView) view.findViewById(ResourceUtil.getid("img_phone_register"));
        imgPhoneRegister.setOnClickListener(phoneRegisterListener);
        ImageView imgUserRegister = (ImageView) view.findViewById(ResourceUtil.getid("img_user_register"));
        // The image with id img_user_register is wired to userLoginListener, which opens the login
        // dialog rather than a registration one.
        imgUserRegister.setOnClickListener(userLoginListener);
        return view;
    }

    View.OnClickListener quickStartListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // The tapped image is disabled and a progress dialog is shown until the guest request
            // answers. Both callbacks re-enable the image and dismiss the progress dialog first.
            v.setClickable(false);
            DybProgressDialogUtil.showProgressDialogUtil(getActivity());
            UserAction.onGuestRegisterServer(getActivity(), new UserActionListener() {
                @Override
                public void onSuccess(Object obj) {
                    v.setClickable(true);
                    DybProgressDialogUtil.dismissDialog();
                    DybSdkMatrix.onUserLoginSuccess((DybUserInfo) obj);
                    // Closes just this dialog, unlike guest login in UserInputPhoneDlg, which
                    // dismisses every dialog through FragmentManagerDlgUtils.
                    UserSwitchLoginDlg.this.dismiss();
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

    View.OnClickListener phoneRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManagerDlgUtils.showDialog(getFragmentManager(), new UserInputPhoneDlg(), "userInputPhoneDlg");
        }
    };

    View.OnClickListener userLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManagerDlgUtils.showDialog(getFragmentManager(), new NewUserLoginDlg(), "userLoginDlg");
        }
    };

}
