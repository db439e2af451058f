/*
 * Checks server JSON responses and turns failures into user-facing tips. init fills two tables
 * that map server error codes from the "info" field to string resource ids, one for general
 * requests and one for payments. The check methods parse a response, decide success from "status"
 * or "info", show a toast through SdkUtil on failure, and record the last message and payment
 * error code in static fields. getResponseError and getResponseCode later return those fields. Two
 * more methods read the chosen pay-way code and the per-class pay-way ids. init must run before
 * the status checks, since both tables start null.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dorrivan.gamecenter.sdk.bean.PayWayInfoBean;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtil {
    public static final int PAY_WAY_IAP_PAY = 1;
    public static final int PAY_WAY_OTHER_PAY = 2;

    public static final int PAY_WAY_IAP_H5_PAY = 4;
    public static final int PAY_WAY_H5_PAY = 5;
    private static final String TAG = "ParseUtil";
    /**
     * Keys are server codes and values are string resource ids, resolved against the current
     * activity when a tip is shown.
     */
    private static LinkedHashMap<String, Integer> errorTipMap = null;
    private static LinkedHashMap<String, Integer> payErrorMap = null;
    /**
     * Last failure message and payment error code, shared by all checks and overwritten by each
     * failing call; a successful call does not reset them.
     */
    private static String errorTip = "";
    private static int errorIndex = 0;

    public static void init() {
        errorTipMap = new LinkedHashMap();
        errorTipMap.put("ARGS_ERROR", ResourceUtil.getstring("dyb_web_args_error"));
        errorTipMap.put("TIME_EXPIRE_ERROR", ResourceUtil.getstring("dyb_web_time_expire_error"));
        errorTipMap.put("APP_ID_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_app_id_args_format_error"));
        errorTipMap.put("MOBILE_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_mobleformat_error"));
        errorTipMap.put("MOBILE_EXITS", ResourceUtil.getstring("dyb_web_mobile_exits"));
        errorTipMap.put("SIGN_ERROR", ResourceUtil.getstring("dyb_web_sign_error"));
        errorTipMap.put("SAVE_REDIS_LOGIN_TOKEN_ERROR", ResourceUtil.getstring("dyb_web_save_redis_login_token_error"));
        errorTipMap.put("TOKEN_ERROR", ResourceUtil.getstring("dyb_web_token_error"));
        errorTipMap.put("VERIFY_CODE_ERROR", ResourceUtil.getstring("dyb_web_verify_code_error"));
        errorTipMap.put("USER_NOT_EXISTS", ResourceUtil.getstring("dyb_web_user_not_exists"));
        errorTipMap.put("USER_PASS_ERROR", ResourceUtil.getstring("dyb_web_user_pass_error"));
        errorTipMap.put("USER_FENGJIN_ERROR", ResourceUtil.getstring("dyb_web_user_fengjin_error"));
        errorTipMap.put("EXCEPTION_ERROR", ResourceUtil.getstring("dyb_web_exception_error"));
        errorTipMap.put("UNAME_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_userform_error"));
        errorTipMap.put("APP_ID_ERROR", ResourceUtil.getstring("dyb_web_app_id_error"));
        errorTipMap.put("APP_ID_NOT_ENABLE", ResourceUtil.getstring("dyb_web_app_id_not_enable"));
        errorTipMap.put("CHANNEL_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_channel_args_format_error"));
        errorTipMap.put("SUB_CHANNEL_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_sub_channel_args_format_error"));
        errorTipMap.put("CODE_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_code_args_format_error"));
        errorTipMap.put("PWD_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_pwd_args_format_error"));
        errorTipMap.put("UNAME_NOT_BIND_MOBILE", ResourceUtil.getstring("dyb_web_user_not_bind_mobile"));
        errorTipMap.put("BIND_MOBILE", ResourceUtil.getstring("dyb_web_user_has_bind_mobile"));
        errorTipMap.put("USER_EXISTS", ResourceUtil.getstring("dyb_web_user_already_exist"));


        payErrorMap = new LinkedHashMap();
        payErrorMap.put("TIME_EXPIRE_ERROR", ResourceUtil.getstring("dyb_web_time_expire_error"));
        payErrorMap.put("ORDER_RMB_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_order_rmb_args_format_error"));
        payErrorMap.put("GAME_ORDER_ID_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_game_order_id_args_format_error"));
        payErrorMap.put("CHANNEL_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_channel_args_format_error"));
        payErrorMap.put("SUB_CHANNEL_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_sub_channel_args_format_error"));
        payErrorMap.put("APP_ID_ERROR", ResourceUtil.getstring("dyb_web_app_id_error"));
        payErrorMap.put("APP_ID_NOT_ENABLE", ResourceUtil.getstring("dyb_web_app_id_not_enable"));
        payErrorMap.put("SIGN_ERROR", ResourceUtil.getstring("dyb_web_sign_error"));
        payErrorMap.put("PAY_WAY_ID_ERROR", ResourceUtil.getstring("dyb_web_pay_way_id_error"));
        payErrorMap.put("PAY_WAY_NOT_ENABLE", ResourceUtil.getstring("dyb_web_pay_way_not_enable"));
        payErrorMap.put("PAY_WAY_CONFIG_ERROR", ResourceUtil.getstring("dyb_web_pay_way_config_error"));
        payErrorMap.put("USER_NOT_EXISTS", ResourceUtil.getstring("dyb_web_user_not_exists"));
        payErrorMap.put("USER_FENGJIN_ERROR", ResourceUtil.getstring("dyb_web_user_fengjin_error"));
        payErrorMap.put("GAME_ORDER_ORDER_ALREADY", ResourceUtil.getstring("dyb_web_game_order_order_already"));
        payErrorMap.put("PRODUCT_SDK_ORDER_ERROR", ResourceUtil.getstring("dyb_web_product_sdk_order_error"));
        payErrorMap.put("PAY_WAY_CLOSE", ResourceUtil.getstring("dyb_web_pay_way_close"));
        payErrorMap.put("EXCEPTION_ERROR", ResourceUtil.getstring("dyb_web_exception_error"));
    }

    public static boolean isResponseFormal(String data) {
        // True only when data is non-null and parses as a JSON object; the status field is not
        // examined.
        boolean result = false;
        if (data != null) {
            try {
                new JSONObject(data);
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Does not change errorIndex.
     */
    public static boolean isResponseSuccend(String data) {
        boolean result = false;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonDate = new JSONObject(data);
                // A missing status defaults to 0 and so counts as a failure; any nonzero status is
                // success and shows no toast.
                int status = jsonDate.optInt("status", 0);
                if (status == 0) {
                    final String error = jsonDate.optString("info");
                    // Unknown codes keep a fixed prefix meaning unknown request error followed by
                    // the raw code, and known codes use their resource text. For example, status 0
                    // with info TOKEN_ERROR shows the dyb_web_token_error string.
                    errorTip = "请求未知错误" + error;
                    if (errorTipMap.get(error) != null)
                        errorTip = DybSdkMatrix.getActivty().getString(errorTipMap.get(error));

                    SdkUtil.tip(DybSdkMatrix.getActivty(), errorTip);
                } else {
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Non-JSON or empty input shows the generic request-failure text and leaves
                // errorTip as it was.
                SdkUtil.tip(DybSdkMatrix.getActivty(), DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_request_fail")));
            }
        } else {
            SdkUtil.tip(DybSdkMatrix.getActivty(), DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_request_fail")));
        }

        return result;
    }

    /**
     * Same status rule as isResponseSuccend, but uses the payment table, also stores errocode into
     * errorIndex and logs the outcome.
     */
    public static boolean isPayResponseSuccend(String data) {
        boolean result = false;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonDate = new JSONObject(data);
                int status = jsonDate.optInt("status", 0);
                if (status == 0) {
                    final String error = jsonDate.optString("info");
                    errorTip = "请求未知错误" + error;
                    if (payErrorMap.get(error) != null) {
                        // If resolving the resource throws, a fixed retry prompt is used instead.
                        try {

                            errorTip = DybSdkMatrix.getActivty().getString(payErrorMap.get(error));
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorTip = "请求错误，请重试";
                        }
                    }

                    // For PAY_WAY_CLOSE, a non-empty close_reason from the response replaces the
                    // table text. optString returns an empty string when the key is absent, so the
                    // emptiness test is what decides.
                    if (error.equals("PAY_WAY_CLOSE") && jsonDate.optString("close_reason") != null && !jsonDate.optString("close_reason").equals("")) {
                        errorTip = jsonDate.optString("close_reason");
                    }

                    // A missing errocode gives 0.
                    errorIndex = jsonDate.optInt("errocode");
                    SdkUtil.tip(DybSdkMatrix.getActivty(), errorTip);
                    SdkUtil.log(TAG, "errorIndex is " + errorIndex + "|errorTip is " + errorTip);

                } else {
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse failures and empty input reset the code to 0 but keep the previous
                // errorTip.
                errorIndex = 0;
                SdkUtil.tip(DybSdkMatrix.getActivty(), DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_request_fail")));
            }
        } else {
            errorIndex = 0;
            SdkUtil.tip(DybSdkMatrix.getActivty(), DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_request_fail")));
        }

        return result;

    }

    /**
     * Ignores status and returns true only when info equals SUCCESS exactly. SIGN_ERROR shows the
     * raw code as a toast and sets errorTip; any other info, or bad JSON, returns false with no
     * toast.
     */
    public static boolean isCheckPayWayResponseSucced(String data) {
        boolean result = false;
        SdkUtil.log(TAG, data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonDate = new JSONObject(data);
                final String error = jsonDate.optString("info");
                if (TextUtils.equals(error, "SIGN_ERROR")) {
                    errorTip = "未知错误:" + error;
                    SdkUtil.tip(DybSdkMatrix.getActivty(), error);
                } else if (TextUtils.equals(error, "SUCCESS")) {
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the integer under payway, or 0 when parsing or getInt throws a JSONException, such
     * as for a missing key.
     */
    public static int parseCheckPayWayResponse(String data) {
        int payWay = 0;
        try {
            JSONObject jsonDate = new JSONObject(data);
            payWay = jsonDate.getInt("payway");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payWay;
    }

    /**
     * Parses the "payway_info" array, mapping each entry's "pay_way_class"
     * to its "pay_way_id".
     */
    public static PayWayInfoBean parsePayWayInfo(String data) {
        // The bean is returned even when parsing fails part way, holding whatever ids were set
        // before the failure.
        PayWayInfoBean payWayInfoBean = new PayWayInfoBean();
        try {
            JSONObject jsonDate = new JSONObject(data);
            // The array is read as text and then parsed again as a JSONArray.
            String payWayInfo = jsonDate.getString("payway_info");
            JSONArray payWayInfoArr = new JSONArray(payWayInfo);
            for (int i = 0; i < payWayInfoArr.length(); i++) {
                JSONObject o = payWayInfoArr.getJSONObject(i);
                int payWayId = o.getInt("pay_way_id");
                // Entries are handled in array order, so a class that appears twice calls its
                // setter twice, with the later id last. The sdk-prefixed classes go to the H5
                // setters, and unknown classes are logged and skipped.
                switch (o.getString("pay_way_class")) {
                    case "ipay":
                        payWayInfoBean.setiPay(payWayId);
                        break;
                    case "alipay":
                        payWayInfoBean.setAliPay(payWayId);
                        break;
                    case "wxpay":
                        payWayInfoBean.setWxPay(payWayId);
                        break;
                    case "yeepay":
                        payWayInfoBean.setYeePay(payWayId);
                        break;
                    case "sdkalipay":
                        payWayInfoBean.setAliH5Pay(payWayId);
                        break;
                    case "sdkwxpay":
                        payWayInfoBean.setWxH5Pay(payWayId);
                        break;
                    default:
                        Log.e("parsePayWayInfo", "can not find pay_way_class");
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payWayInfoBean;
    }

    /**
     * Message from the most recent failing check, or an empty string if none has failed yet.
     */
    public static String getResponseError() {
        return errorTip;
    }

    /**
     * Value last stored by isPayResponseSuccend, 0 until it sets one; the other checks never
     * change it.
     */
    public static int getResponseCode() {
        return errorIndex;
    }
}
