/*
 * After the login call, about a second of looper runs and short sleeps lets the login's requests
 * answer. It then reads, through reflection, the root views WindowManagerGlobal keeps for attached
 * windows. Each window's visible texts are printed, and every window is drawn centred over the
 * first into one ARGB bitmap the size of that first window.
 */
package com.tech.nslg;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.SocialDiyibo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.List;

import standin.SdkServer;

/**
 * The start: Android, played by Robolectric, launches the app (DybApplication, then AppActivity)
 * with the SDK's web server stand-in up; then it does the engine's part, no more: it creates the
 * game's plugins through PluginWrapper and calls SocialDiyibo.login(). It prints the texts on
 * screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * The loop keeps whichever created instance is a SocialDiyibo for the login, so this list must
     * include that name or social stays null.
     */
    private static final String[] PLUGINS = {"SocialDiyibo", "IABDiyibo", "AnalyticsBugly", "AnalyticsReyun",
            "PushNotificationXG", "ShareWechat", "ShareWeibo"};

    @Test
    public void start() throws Exception {
        // The server is started here directly, with the same app id and keys TestSupport uses, and
        // it is stopped at the end.
        SdkServer server = SdkServer.startForApp("nslg_app", "nslg_app_key", "nslg_ad_key");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
        SocialDiyibo social = null;
        for (String plugin : PLUGINS) {
            Object created = PluginWrapper.initPlugin("org.cocos2dx.plugin." + plugin);
            System.out.println("plugin created: " + plugin);
            if (created instanceof SocialDiyibo) {
                social = (SocialDiyibo) created;
            }
        }
        social.login();
        System.out.println("SocialDiyibo.login() called");
        // 100 rounds of idling with 10 ms sleeps give the login's requests time to answer and
        // their results time to run on the main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // mViews is a private field of WindowManagerGlobal listing each attached window's root
        // view; the first entry is taken as the screen and sets the bitmap size.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View screen = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            System.out.println("window " + window.getClass().getSimpleName() + ":");
            print(window);
            canvas.save();
            // Each window is centred on the first by translating half the size difference, and
            // save and restore stop one window's offset from carrying into the next; for example,
            // a 400x300 window over 1080x1920 is drawn at (340, 810).
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
        server.stop();
    }

    /**
     * Prints visible text views and recurses through visible groups, so an invisible or gone view
     * hides its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText shows its hint in parentheses, while any other view with empty
            // text gives an empty string that is skipped below.
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
                    : "(" + text.getHint() + ")";
            if (shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
