/*
 * Keeps per-login binding state and a saved IP in the "userBind" preferences file. saveUserBind
 * writes a small JSON object keyed by the login string, and getUserBind and getUserType parse it
 * back. A missing or unparsable entry falls back to false or 0. saveIp and getIp share one fixed
 * key in the same file.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class USerUtil {

    private static final String FILE_NAME = "userBind";

    /**
     * Stores JSON holding isBinding and userType, and a second save for the same login replaces
     * it. apply writes to disk in the background, while reads in this process see the new value at
     * once.
     */
    public static void saveUserBind(Context context, String loginInfo, int isBinding, int userType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isBinding", isBinding);
            jsonObject.put("userType", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.putString(loginInfo, jsonObject.toString());
        editor.apply();
    }

    public static boolean getUserBind(Context context, String loginInfo) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        // A login that was never saved gives an empty string, which JSONObject rejects, so the
        // catch leaves the result false.
        String userBind = sharedPreferences.getString(loginInfo, "");
        boolean isBinding = false;
        try {
            JSONObject jsonObject = new JSONObject(userBind);
            // Only exact equality with DybUserInfo.USER_IS_BINDING counts as bound; any other
            // number means unbound.
            if (jsonObject.getInt("isBinding") == DybUserInfo.USER_IS_BINDING) {
                isBinding = true;
            } else {
                isBinding = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isBinding;

    }

    public static int getUserType(Context context, String loginInfo){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        String userBind = sharedPreferences.getString(loginInfo, "");
        // Stays 0 when the entry is missing or has no userType.
        int userType = 0;
        try {
            JSONObject jsonObject = new JSONObject(userBind);
            userType = jsonObject.getInt("userType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userType;
    }

    public static void saveIp(Context context, String ip) {
        SdkUtil.log("saveIp", ip);
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // getIp reads this same key, and saving again overwrites the previous IP.
        editor.putString("", ip);
        editor.apply();
    }

    public static String getIp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        return sharedPreferences.getString("", "");
    }

}
