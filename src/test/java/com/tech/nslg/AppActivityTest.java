/*
 * Drives AppActivity through Robolectric to check how it hosts the game. The engine's GL view
 * fills the content, lifecycle calls reach plugins created through PluginWrapper, and the back key
 * either goes to the engine as a key event or, through onBackPressed, opens a quit dialog that
 * pauses rendering. Answering yes runs the SDK plugin's exit dialog before the process ends, which
 * the test observes by turning System.exit into an exception. The last test opens the native edit
 * box and reads back what it was given.
 */
package com.tech.nslg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.reyun.sdk.ReYunGame;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.editorbox.Cocos2dxEditBoxDialog;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.AnalyticsReyun;
import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.SocialDiyibo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startShowsEngineViewAndHandsLifecycleToPlugins() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // The SDK's lookup of a resource by name must resolve to the same id as the generated R
        // class, and the crash reporter is handed the app version from that string.
        assertEquals(R.string.sdk_version, ResourceUtil.getstring("sdk_version"));
        assertEquals(activity.getString(R.string.sdk_version), CrashReport.getStrategy().getAppVersion());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(PluginWrapper.getGLSurfaceView(), content.getChildAt(0));

        // The event list is static state in ReYunGame, so it is cleared before the plugin is
        // created to hold only this run's events.
        ReYunGame.getEvents().clear();
        PluginWrapper.initPlugin(AnalyticsReyun.class.getName());
        // One trip to the background and back, followed by destroy, records exactly one heartbeat
        // and then one exit.
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("heartbeat", "exit"), ReYunGame.getEvents());
    }

    @Test
    public void backAsksToQuitAndNoOrCancelResumesTheGame() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        int backKeys = Cocos2dxHelper.getBackKeyEvents();
        // A back KeyEvent is consumed and counted by Cocos2dxHelper for the engine without any
        // dialog; only onBackPressed asks to quit.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(backKeys + 1, Cocos2dxHelper.getBackKeyEvents());
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.quit_the_game), shadowOf(dialog).getMessage());
        // While the quit dialog shows, the GL view is paused; the positive button, which is the no
        // answer, dismisses it and resumes rendering once the main looper runs the posted work.
        assertTrue(activity.getGLSurfaceView().isPaused());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.getGLSurfaceView().isPaused());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getGLSurfaceView().isPaused());
    }

    @Test
    public void yesRunsThePluginsExitBeforeTheProcessEnds() throws Exception {
        // The SDK server must be up because the SocialDiyibo plugin is created here, and
        // allowNextRequest clears DybSdkMatrix's request interval so the exit call goes through.
        TestSupport.server();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        PluginWrapper.initPlugin(SocialDiyibo.class.getName());
        TestSupport.allowNextRequest();
        activity.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the yes answer: it starts the plugin's exit, whose work is posted
        // to the main looper.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A security manager that allows everything except exit turns System.exit into a
        // SecurityException carrying the status, so the test keeps running when the process would
        // end.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail("the process should end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The manager is removed in finally so that later tests in the same JVM run without
            // it.
            System.setSecurityManager(null);
        }
        // A second dialog holding dyb_exit_game was shown before exit was reached, which shows
        // that the plugin's exit runs before the process ends.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotSame(quit, exit);
        assertTrue(exit.isShowing());
        assertNotNull(exit.findViewById(R.id.dyb_exit_game));
    }

    @Test
    public void editBoxOpensWithTitleAndText() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The last argument becomes the box's maximum input length.
        activity.showNativeEditorBox("昵称", "玩家一", 0, 0, 0, 12);
        Cocos2dxEditBoxDialog box = (Cocos2dxEditBoxDialog) ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        assertEquals("昵称", box.getTitle());
        assertEquals("玩家一", box.getInput().getText().toString());
        assertEquals(12, box.getMaxLength());
    }
}
