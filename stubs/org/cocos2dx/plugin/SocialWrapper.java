/*
 * Stand-in for cocos2d-x plugin-x's SocialWrapper: the engine would pass a plugin's result to the
 * game; here it logs the plugin's class and the code, and keeps the last result.
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class SocialWrapper {
    private static Object sLastPlugin;
    private static int sLastCode = -1;

    public static void onSocialResult(InterfaceSocial plugin, int code, String msg) {
        sLastPlugin = plugin;
        sLastCode = code;
        Log.d("SocialWrapper", plugin.getClass().getSimpleName() + " result " + code + " " + msg);
    }

    public static Object getLastPlugin() {
        return sLastPlugin;
    }

    public static int getLastCode() {
        return sLastCode;
    }
}
