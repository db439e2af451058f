/*
 * Stand-in for the cocos2d-x engine's GL view: a plain view that fills the screen in one colour
 * where the game would draw. It logs the settings it is given and keeps whether the game is paused.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private static final String TAG = "Cocos2dxGLSurfaceView";
    private boolean mPaused;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(24, 48, 72));
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
        // Only logs here; GLSurfaceView's version, which cocos2d-x's view inherits, picks the EGL
        // config.
        Log.d(TAG, "EGL config " + redSize + "," + greenSize + "," + blueSize + "," + alphaSize + "," + depthSize + "," + stencilSize);
    }

    public void setOrientation(int orientation) {
        Log.d(TAG, "orientation " + orientation);
    }

    public void onPause() {
        mPaused = true;
        Log.d(TAG, "game paused");
    }

    public void onResume() {
        mPaused = false;
        Log.d(TAG, "game resumed");
    }

    public boolean isPaused() {
        return mPaused;
    }
}
