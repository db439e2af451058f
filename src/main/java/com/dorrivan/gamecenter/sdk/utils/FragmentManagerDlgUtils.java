/*
 * Shows SDK dialogs as non-cancelable fragments and remembers their tags, so dismissAll can close
 * every tracked dialog still present in a given FragmentManager.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;

import com.dorrivan.gamecenter.sdk.newdlg.BaseDialogFragment;

import java.util.ArrayList;

public class FragmentManagerDlgUtils {
    private static ArrayList<String> tagList = new ArrayList<String>();

    /**
     * @param tag             记录每个弹出框的tag值，有利于以后的框框的管理
     */
    public static void showDialog(FragmentManager fragmentManager, BaseDialogFragment fragment, String tag) {
        fragment.setCancelable(false);
        fragment.show(fragmentManager, tag);
        addTag(tag);
    }

    private static void addTag(String tag) {
        // Each tag is kept once and tags are never removed, so dismissAll just skips those whose
        // fragment is gone.
        if (!tagList.contains(tag)) {
            tagList.add(tag);
        }
    }

    public static void dismissAll(FragmentManager fragmentManager) {

        for (String tag : tagList) {
            Fragment find = fragmentManager.findFragmentByTag(tag);
            if (find != null) {
                DialogFragment dialogFragment = (DialogFragment) find;
                dialogFragment.dismiss();
            }
        }
    }
}
