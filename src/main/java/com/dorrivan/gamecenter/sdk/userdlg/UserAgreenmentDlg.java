/*
 * Shows the user agreement in a single full-screen dialog held in static fields. showDlg builds
 * the dialog once, wires its return button to destroy, and calls setData. setData shows a progress
 * dialog while an SdkHttpTask fetches the agreement from SdkUtil.regNoticeWeb, then renders the
 * body as HTML into the text view. Later calls while the dialog exists only show it again without
 * refetching. After destroy, the next showDlg builds and loads it anew.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

public class UserAgreenmentDlg {

    private final static String TAG = "UserAgreenmentDlg";

    /**
     * Non-null means the dialog is built; showDlg reuses it and destroy clears it.
     */
    private static Dialog _myDlg = null;
    private static SdkHttpTask _sSdkHttpTask = null;
    private static TextView _server_text = null;

    public static void showDlg() {

        if (_myDlg != null) {
            _myDlg.show();
            return;
        }

        try {
            Dialog dlg = new Dialog(DybSdkMatrix.getActivty(), ResourceUtil.getstyle("FullScreenDialog"));
            View view = DybSdkMatrix.getActivty().getLayoutInflater().inflate(ResourceUtil.getlayout("dyb_user_sdk_greement"), null);
            dlg.setContentView(view);

            dlg.show();

            _server_text = (TextView) view.findViewById(ResourceUtil.getid("dyb_agreenment_text_view"));

            view.findViewById(ResourceUtil.getid("dyb_activity_return")).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    destroy();
                }
            });

            // Stored only after the view is set up, so an exception earlier leaves _myDlg null and
            // the next call starts again from scratch.
            _myDlg = dlg;
            setData(SdkUtil.regNoticeWeb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void destroy() {
        if (_myDlg != null) {
            _myDlg.dismiss();
            _myDlg = null;
        }
    }

    private static void setData(String url) {

        // The cancel listener does nothing, so cancelling the progress dialog leaves the request
        // running; the progress dialog is dismissed in onResponse or onCancelled.
        final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("login_sdk_get_agreenment"), ResourceUtil.getstring("login_sdk_message"),
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {

                    }
                });

        _sSdkHttpTask = SdkHttpTask.doGet(DybSdkMatrix.getActivty(), _sSdkHttpTask, new SdkHttpListener() {

            @Override
            public void onResponse(String response) {
                if (null != response) {
                    // Html.fromHtml turns the body into styled text, and LinkMovementMethod makes
                    // its links respond to taps.
                    _server_text.setText(Html.fromHtml(response));
                    _server_text.setClickable(false);
                    _server_text.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    // Shown when no body arrives; the dialog stays open with whatever text the
                    // layout holds.
                    SdkUtil.tip(DybSdkMatrix.getActivty(), DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_request_fail")));
                }

                ProgressUtil.dismiss(progress);
                _sSdkHttpTask = null;
            }

            @Override
            public void onCancelled() {
                ProgressUtil.dismiss(progress);
                _sSdkHttpTask = null;
            }

            @Override
            public boolean onCheckResponse(String response) {
                // Any non-null body is accepted, with no format check.
                return response != null;
            }
        }, url);
    }
}
