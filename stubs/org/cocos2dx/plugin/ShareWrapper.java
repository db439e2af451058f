/*
 * Stand-in for cocos2d-x plugin-x's ShareWrapper: the engine would pass a plugin's result to the
 * game; here it logs the plugin's class and the code, and keeps the last result.
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class ShareWrapper {
    private static int sLastCode = -1;

    public static void onShareResult(InterfaceShare plugin, int code, String msg) {
        sLastCode = code;
        Log.d("ShareWrapper", plugin.getClass().getSimpleName() + " result " + code + " " + msg);
    }

    public static int getLastCode() {
        return sLastCode;
    }
}
