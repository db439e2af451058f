/*
 * Stand-in for the cocos2d-x engine's helper: the back key goes to the engine, which here counts
 * it and logs it.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    private static int sBackKeyEvents = 0;

    public static void dispatchBackKeyEvent() {
        sBackKeyEvents++;
        Log.d("Cocos2dxHelper", "back key to the engine");
    }

    public static int getBackKeyEvents() {
        return sBackKeyEvents;
    }
}
