/*
 * Runs a purchase started by the game: it checks and encodes the callback data, fills a DybPayInfo
 * from the arguments and the shared DybCommonInfo, then asks the server which payment route to
 * use. The reply picks one of three routes: request an order and hand the response to startPay,
 * open H5WebActivity with the order as an Intent extra, or open a signed order URL in an outside
 * browser. Failures are reported to the inherited static _listener, and a progress dialog stays up
 * until a route is chosen or fails. A nested WebViewClient sends payment-app links to outside
 * apps.
 */
package com.dorrivan.gamecenter.sdk.payment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.activity.H5WebActivity;
import com.dorrivan.gamecenter.sdk.bean.PayWayInfoBean;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.pay.AdAction;
import com.dorrivan.gamecenter.sdk.pay.DybPayUtils;
import com.dorrivan.gamecenter.sdk.pay.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.DybProgressDialogUtil;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DybPayInstance extends DybPayUtils{
    /**
     * Entry point for one purchase. All work after the route check runs in listener callbacks, so
     * the method returns before payment starts.
     */
    public static void execute(final int waresid, final int rmb, final String cporderid, final String name, final int game_create_time,
                               final String gameCallBackInfo, final String game_notify, final String server_id, final String role, final DybSdkPayListener listener) {
        String game_callback_info = gameCallBackInfo;
        // A callback value that already contains '%' is refused with a toast and nothing else
        // happens: no request is sent and the listener is never called. Otherwise the value is
        // URL-encoded once here, because getPayInfoUrl appends it as is.
        if (game_callback_info.contains("%")) {
            Toast.makeText(DybSdkMatrix.getActivty(), "请传入正确的callback参数", Toast.LENGTH_SHORT).show();
        } else {
            // Java always supports UTF-8, so this catch only logs; if it ever ran, the raw value
            // would be used.
            try {
                game_callback_info = URLEncoder.encode(game_callback_info, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            final DybPayInfo payInfo = new DybPayInfo();
            payInfo.setName(name);
            payInfo.setWaresId(waresid);
            payInfo.setOrderRMB(rmb);
            payInfo.setGameOrderID(cporderid);
            payInfo.setGameCreateTime(game_create_time);
            payInfo.setGameCallbackInfo(game_callback_info);
            payInfo.setGame_notify(game_notify);

            payInfo.setServer_id(server_id);
            // Device id, channel and sub-channel come from the shared DybCommonInfo rather than
            // the caller, and all three are part of the signed fields.
            payInfo.setDevice_id(DybCommonInfo.getCommonInfo().getDeviceId());
            payInfo.setChannel(DybCommonInfo.getCommonInfo().getChannel());
            payInfo.setSub_channel(DybCommonInfo.getCommonInfo().getSubChannel());

            payInfo.setGame_return("");//表示没包含该参数

            // _listener is static, so a second execute before the first finishes replaces the
            // listener that both purchases report to.
            _listener = listener;

            final DybPayInfoTask infoTask = DybPayInfoTask.newInstance();

            final DybCheckPayWayInfo checkPayWayInfo = new DybCheckPayWayInfo();
            checkPayWayInfo.setChannel(DybCommonInfo.getCommonInfo().getChannel());
            checkPayWayInfo.setSubChannel(DybCommonInfo.getCommonInfo().getSubChannel());
            final DybCheckPayWayTask checkPayWayTask = DybCheckPayWayTask.newInstance();

            // Each callback path below dismisses this dialog; the '%' rejection above never shows
            // it.
            DybProgressDialogUtil.showProgressDialogUtil(DybSdkMatrix.getActivty());

            checkPayWayTask.doGetCheckPayWay(DybSdkMatrix.getActivty(), SdkUtil.checkPayWayWeb, checkPayWayInfo, new DybSdkCheckPayWayListener() {
                @Override
                public void onSuccess(String response) {
                    // The route code and the per-route pay way values are both parsed from the
                    // same response.
                    PayWayInfoBean payWayInfoBean = ParseUtil.parsePayWayInfo(response);

                    switch (ParseUtil.parseCheckPayWayResponse(response)) {
                        case ParseUtil.PAY_WAY_IAP_PAY://爱贝支付方式
                            SdkUtil.log("DybPayInstance", "使用爱贝支付方式");
                            // A locally configured pay way wins, and the server's value is used
                            // only when the local one is '0'. If both are '0', the purchase ends
                            // with error code 1. Example: local 0 and server '12' set pay_way to
                            // '12'.
                            String ipay = String.valueOf(DybCommonInfo.getCommonInfo().getPay_way());
                        	if(!TextUtils.equals(ipay, "0")){
                        		payInfo.setPayWay(ipay);
							}else if(!TextUtils.equals(payWayInfoBean.getiPay(), "0")){
                        		SdkUtil.log("DybPayInstance", "iPayWay=" + payWayInfoBean.getiPay());
                                payInfo.setPayWay(payWayInfoBean.getiPay());
							}else{
                        		SdkUtil.log("DybPayInstance", "ipay payway is error");
                        		DybProgressDialogUtil.dismissDialog();
                        		_listener.onFailed(1, DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_pay_way_config_error")));
                        		// This break leaves the switch, so no order request is made.
                        		break;
							}
                            infoTask.doGetGoodOrder(DybSdkMatrix.getActivty(), SdkUtil.sdkOrdersWeb, payInfo, new DybSdkGoodOrderListener() {
                                @Override
                                public void onSuccess(String response) {
                                    DybProgressDialogUtil.dismissDialog();
                                    // The dialog is closed first, then the order response and
                                    // purchase details go to the inherited startPay.
                                    startPay(DybSdkMatrix.getActivty(), response, rmb, server_id, role, cporderid);
                                }

                                @Override
                                public void onFailed() {
                                    // Code and message are read from ParseUtil, since this
                                    // callback receives neither.
                                    _listener.onFailed(ParseUtil.getResponseCode(), ParseUtil.getResponseError());
                                    DybProgressDialogUtil.dismissDialog();
                                }
                            });
                            break;
                        case ParseUtil.PAY_WAY_IAP_H5_PAY://爱贝H5支付方式
                            SdkUtil.log("DybPayInstance", "使用爱贝H5支付方式");
                            // The dialog closes before the pay way check, as this route makes no
                            // further server request.
                            DybProgressDialogUtil.dismissDialog();
                            int iapPayWay = DybCommonInfo.getCommonInfo().getPay_way_iap_pay();
                            String ipayH5 = payWayInfoBean.getiPay();
                            // Same precedence as the route above, but with the separate local iap
                            // setting; the server value again comes from getiPay.
                            if (!TextUtils.equals(String.valueOf(iapPayWay), "0")) {
                                payInfo.setPayWay(String.valueOf(iapPayWay));
                            } else {
                                if (TextUtils.equals(ipayH5, "0")) {
                                    SdkUtil.log("DybPayInstance", "ipayH5 payway is error");
                                    _listener.onFailed(1, DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_pay_way_config_error")));
                                    break;
                                } else {
                                    payInfo.setPayWay(ipayH5);
                                }
                            }
                            // The purchase is reported to AdAction with the fixed label 'alipay',
                            // and the returned string is passed on as trackData.
                            String trackDataIpa = AdAction.onFeedbackPayToSdkServer (DybSdkMatrix.getActivty(),
                                    String.valueOf(rmb), "alipay", server_id, role, cporderid);
                            Intent intentIap = new Intent(DybSdkMatrix.getActivty(), H5WebActivity.class);
                            // The whole order, with game_return empty, reaches H5WebActivity
                            // because DybPayInfo is Serializable; no order request is made here.
                            intentIap.putExtra("payInfo", payInfo);
                            intentIap.putExtra("h5", true);
                            intentIap.putExtra("trackData", trackDataIpa);
                            intentIap.putExtra("isFromGame", true);//表示该参数由游戏传入
                            DybSdkMatrix.getActivty().startActivity(intentIap);
                            break;
                        case ParseUtil.PAY_WAY_H5_PAY://H5支付方式
                            SdkUtil.log("DybPayInstance", "使用第一波H5支付方式");
                            DybProgressDialogUtil.dismissDialog();
                            int wxPayWay = DybCommonInfo.getCommonInfo().getPay_way_wx_pay();
                            int aliPayWay = DybCommonInfo.getCommonInfo().getPay_way_ali_pay();
                            String wxH5Pay = payWayInfoBean.getWxH5Pay();
                            String aliH5Pay = payWayInfoBean.getAliH5Pay();
                            SdkUtil.log("DybPayInstance", "wxH5Pay=" + wxH5Pay + ",aliH5pay=" + aliH5Pay);
                            // Local settings are used only when both the WeChat and Alipay values
                            // are non-zero; otherwise both server values must be non-zero.
                            // Example: local ali 5 and wx 0, with server '7' and '8', gives
                            // pay_way '7,8', Alipay first.
                            if (!TextUtils.equals(String.valueOf(wxPayWay), "0") &&
                                    !TextUtils.equals(String.valueOf(aliPayWay), "0")) {
                                payInfo.setPayWay(aliPayWay + "," + wxPayWay);
                            } else if (TextUtils.equals(aliH5Pay, "0") ||
                                    TextUtils.equals(wxH5Pay, "0")) {
                                SdkUtil.log("DybPayInstance", "ali and wx H5 payway is error");
                                _listener.onFailed(1, DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_pay_way_config_error")));
                                break;
                            } else {
                                payInfo.setPayWay(aliH5Pay + "," + wxH5Pay);
                            }

                            String appID = DybCommonInfo.getCommonInfo().getAppId();
                            String time = DybCommonInfo.getCommonInfo().getTime() + "";
                            // Signs and builds the same query as DybPayInfoTask with a fresh time,
                            // but sends it as the query of a URL opened in an outside browser
                            // instead of a GET.
                            String sign = SdkUtil.getSignInfo(time, payInfo.getPayInfoSign());
                            String post_data = "app_id=" + appID +
                                    "&time=" + time + payInfo.getPayInfoUrl() + "&sign=" + sign;

                            String HOST = "https://sdk1.paycenter.example/sdk_h5_orders.php";
                            String trackData = AdAction.onFeedbackPayToSdkServer (DybSdkMatrix.getActivty(),
                                    String.valueOf(rmb), "alipay", server_id, role, cporderid);
                            // url_scheme and track_data are appended after the signed part, so the
                            // sign does not cover them.
                            String host = HOST + "?" + post_data + "&url_scheme=" + "dyb://pay&track_data=" + trackData;
                            SdkUtil.log("DybPayInstance", "host:" + host);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(host));
                            DybSdkMatrix.getActivty().startActivity(intent);
                            break;
                        default:
                            // An unknown route code only shows a toast; the listener is not
                            // called.
                            DybProgressDialogUtil.dismissDialog();
                            Toast.makeText(DybSdkMatrix.getActivty(),"支付关闭",Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                @Override
                public void onFailed() {
                    // Reached when the route request fails or is cancelled. The dialog is closed
                    // after the listener runs.
                    _listener.onFailed(ParseUtil.getResponseCode(), ParseUtil.getResponseError());
                    DybProgressDialogUtil.dismissDialog();
                }
            });
        }
    }

    /**
     * 加载外部app
     * @param url
     */
    private static void toLoadInnerApp(String url) {
        // Opens the URL in whatever app handles its scheme. Any exception, such as no app being
        // found, is caught and dropped, so the caller gets no signal.
        try {
            //调用外部APP
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse(url));
            DybSdkMatrix.getActivty().startActivity(it);
        }catch(Exception e) {

        }
    }

    /**
     * 实现一个自己的WebViewClient.
     */
    private static class MyWebViewClient extends WebViewClient {

        /**
         * Returns true for each URL it routes itself, so the WebView does not load it. Plain http
         * and https links take the base class result and load in the WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isConsumed = true;
            Log.d("DybPayInstance", "url=" + url);

            // A URL containing the WeChat pay host is opened outside only when WeChat is
            // installed, otherwise a toast is shown; either way the WebView skips it.
            if (url.contains("wx.tenpay.com")) {
                if(SdkUtil.isWeixinAvilible(DybSdkMatrix.getActivty())){
                    DybPayInstance.toLoadInnerApp(url);
                }else {
                    Toast.makeText(DybSdkMatrix.getActivty(),DybSdkMatrix.getActivty().getResources().
                            getString(ResourceUtil.getstring("dyb_not_installed_wechat")), Toast.LENGTH_SHORT).show();
                }
            }else if(url.startsWith("alipays://platformapi/startApp?")){
                //需要检查是否安装支付宝
                if(SdkUtil.isAlipayAvaliable(DybSdkMatrix.getActivty())){
                    DybPayInstance.toLoadInnerApp(url);
                }else {
                    Toast.makeText(DybSdkMatrix.getActivty(),DybSdkMatrix.getActivty().getResources().
                            getString(ResourceUtil.getstring("dyb_not_installed_alipay")), Toast.LENGTH_SHORT).show();
                }
            }else if (url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("http://")) {
                //普通网页交给WebView处理
                isConsumed = super.shouldOverrideUrlLoading(view,url);
            }else{
                //其他scheme交给外部应用处理
                DybPayInstance.toLoadInnerApp(url);
            }

            return isConsumed;
        }
    }
}
