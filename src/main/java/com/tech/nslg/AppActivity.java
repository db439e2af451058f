/*
 * Cocos2d-x host activity that builds the GL surface and forwards lifecycle, new-intent and
 * activity-result callbacks to PluginWrapper. It also sends the back key to the engine and offers
 * a quit confirmation dialog.
 */
package com.tech.nslg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import org.cocos2dx.editorbox.Cocos2dxEditBoxDialog;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginWrapper;

public class AppActivity extends Cocos2dxActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // DO OTHER INITIALIZATION BELOW

        PluginWrapper.init(this);
        PluginWrapper.setSavedInstanceState(savedInstanceState);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// RGB 5-6-5 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		glSurfaceView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        PluginWrapper.setGLSurfaceView(glSurfaceView);
        
        return glSurfaceView;
    }

    @Override
    public void onPause() {
    	super.onPause();
    	PluginWrapper.onPause();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	PluginWrapper.onResume();
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	PluginWrapper.onStop();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	PluginWrapper.onDestroy();
    }
        
    /**
     * Lets the plugins clean up; the quit dialog calls it just before ending the process.
     */
    public void onExit(){

        PluginWrapper.onExit();
    }

    @Override
    public void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
    	setIntent(intent);
    	 PluginWrapper.onNewIntent(intent);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean ret = false;
    	// Only the down event of the back key goes to the engine and is consumed; its up event and
    	// all other keys take the default path.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
    	   event.getAction() == KeyEvent.ACTION_DOWN) {
    		Cocos2dxHelper.dispatchBackKeyEvent();
    	    ret = true;
        } else {
        	ret = super.dispatchKeyEvent(event);
        }
		return ret;
    }

	@Override
	public void onBackPressed() {
		// The game is paused while the dialog is shown. The "no" button, or cancelling with back,
		// resumes it, since outside touches cannot dismiss it. The "yes" label sits on the
		// negative button. Any exception is swallowed, and then no dialog appears.
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle("")
			.setMessage(R.string.quit_the_game)
			.setNegativeButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							onExit();
							System.exit(0);
							finish();
						}
					})
			.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							onResume();
							onUserPresent();
						}
					})
			.setPositiveButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							onResume();
							onUserPresent();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			onPause();
		} catch (Throwable x) {
		}
	}

	// Show EditBox
	@Override
	public void showNativeEditorBox(final String pTitle,final String pMessage,final int pInputMode,final int pInputFlag,final int pReturnType,final int pMaxLength) {
		// Shows the engine's text-input dialog; any failure is swallowed, so the call never
		// throws.
		try {
			new Cocos2dxEditBoxDialog(this,pTitle,pMessage,pInputMode,pInputFlag,pReturnType,pMaxLength).show();
		} catch (Throwable t) {
		}
	}
}
