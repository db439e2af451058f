package com.tech.nslg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;

import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.SocialDiyibo;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.SdkServer;

/** Runs the app with the server stand-in, as the start does, and finds the SDK's dialogs. */
public class TestSupport {
    public static final String APP_ID = "nslg_app";
    private static SdkServer server;
    private static ActivityController<AppActivity> game;

    /** The stand-in of the SDK's web server, started once per test JVM, as the start does. */
    public static SdkServer server() throws Exception {
        // A single server serves every test in the JVM, since the field is static.
        if (server == null) {
            server = SdkServer.startForApp(APP_ID, "nslg_app_key", "nslg_ad_key");
        }
        return server;
    }

    /** Launches the app and creates SocialDiyibo through PluginWrapper, as the game does. */
    public static SocialDiyibo startGame() throws Exception {
        server();
        // Kept so that tests can drive the lifecycle through game().
        game = Robolectric.buildActivity(AppActivity.class).setup();
        SocialDiyibo social = (SocialDiyibo) PluginWrapper.initPlugin(SocialDiyibo.class.getName());
        // Lets the work posted while the plugin was created run before the caller looks.
        idle();
        return social;
    }

    /** The running game, to hand it what Android delivers. */
    public static ActivityController<AppActivity> game() {
        return game;
    }

    public static Activity activity() {
        // PluginWrapper's context is the running activity.
        return (Activity) PluginWrapper.getContext();
    }

    /** The game's login call, past DybSdkMatrix's two-second request interval. */
    public static void login(SocialDiyibo social) {
        allowNextRequest();
        social.login();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's requests answer. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds plus the idle time, before failing.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives requests answered off the main thread time to post back.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Lets the next SDK call through DybSdkMatrix's two-second request interval. */
    public static void allowNextRequest() {
        // With time_last at 0, the interval counts as elapsed at the next call.
        ReflectionHelpers.setStaticField(DybSdkMatrix.class, "time_last", 0L);
    }

    /** The SDK dialog shown under the tag, or null. */
    public static DialogFragment dialog(String tag) {
        // Without this, a dialog shown but not yet committed would not be found.
        activity().getFragmentManager().executePendingTransactions();
        DialogFragment f = (DialogFragment) activity().getFragmentManager().findFragmentByTag(tag);
        // A fragment whose dialog was dismissed counts as not shown.
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(DialogFragment dialog, String id) {
        // The id is found by name, as the SDK finds it. A wrong T fails with ClassCastException
        // where the caller uses the view.
        return (T) dialog.getDialog().findViewById(ResourceUtil.getid(id));
    }

    public static void click(DialogFragment dialog, String id) {
        view(dialog, id).performClick();
        idle();
    }

    /** The app's string of that name, as the SDK looks it up. */
    public static String text(String name) {
        return activity().getString(ResourceUtil.getstring(name));
    }

    public static void type(DialogFragment dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }
}
