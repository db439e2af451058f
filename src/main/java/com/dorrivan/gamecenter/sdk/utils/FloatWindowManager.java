/*
 * Shows a floating view over an activity when UserAction's check reports "show", and removes it on
 * request. A single static reference tracks the current view. Showing first removes any existing
 * view, so only one is attached at a time, then adds a new FloatWindowView filling the activity's
 * content area.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorrivan.gamecenter.sdk.action.UserAction;
import com.dorrivan.gamecenter.sdk.action.UserActionListener;
import com.dorrivan.gamecenter.sdk.view.FloatWindowView;

public class FloatWindowManager {
    private static FloatWindowView floatWindowView;

    public static void showFloatWindow(final Activity activity) {

        UserAction.onShouldShowFloatWindowView(new UserActionListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj.equals("show")) {
                    LinearLayout.LayoutParams mRootlayoutPParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    hideFloatWindow(activity);
                    floatWindowView = new FloatWindowView(activity);
                    activity.addContentView(floatWindowView, mRootlayoutPParams);

                }
            }

            @Override
            public void onFailed(Object obj) {
                Log.d("showFloatWindow", "get should show floatWindowView failed," + obj);
            }
        });


    }

    public static void hideFloatWindow(Context context) {
        // Detaches the view from whatever parent holds it and always clears the reference, so a
        // later show starts fresh.
        if (floatWindowView != null && floatWindowView.getParent() != null) {
            ((ViewGroup) floatWindowView.getParent()).removeView(floatWindowView);
        }
        floatWindowView = null;
    }
}
