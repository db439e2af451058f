/*
 * Stand-in for the cocos2d-x engine's activity (the engine itself is not in this project): an
 * Activity whose content is the view onCreateView() returns. It pauses and resumes that view with
 * the activity, as the engine pauses and resumes its game.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = onCreateView();
        setContentView(mGLSurfaceView);
        Log.d(TAG, "engine view shown");
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
    }

    /** The engine resumes its game when the user is back in front of it. */
    public void onUserPresent() {
        Log.d(TAG, "onUserPresent");
        mGLSurfaceView.onResume();
    }

    /** The engine's edit box request; the game's activity shows it. */
    public void showNativeEditorBox(String pTitle, String pMessage, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {
        Log.d(TAG, "showNativeEditorBox " + pTitle);
    }
}
