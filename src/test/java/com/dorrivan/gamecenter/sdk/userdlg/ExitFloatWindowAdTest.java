/*
 * Covers the float button over the game, the exit dialog shown on logout, and the ad feedback
 * posts AdAction sends to the SdkServer. floatView scans the content root for the button, while
 * frames() advances the main looper 600 ms so posted fades and moves run. touch() sends one
 * MotionEvent and then advances, and drag() chains three of them into one gesture. Results are
 * read from the button's margins and alpha, started intents, SocialDiyibo's userId and the
 * recorded feedbacks.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import static com.tech.nslg.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorrivan.gamecenter.sdk.activity.FloatWindowActivity;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.pay.AdAction;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.FloatWindowManager;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.view.FloatWindowView;

import org.cocos2dx.plugin.SocialDiyibo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ExitFloatWindowAdTest {

    /** The float button over the game, or null; there is never more than one. */
    private static FloatWindowView floatView(Activity activity) {
        // Only direct children of android.R.id.content are searched. Finding a second
        // FloatWindowView fails the test.
        ViewGroup content = activity.findViewById(android.R.id.content);
        FloatWindowView found = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatWindowView) {
                assertNull("a second float button", found);
                found = (FloatWindowView) content.getChildAt(i);
            }
        }
        return found;
    }

    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void touch(View button, int action, float x, float y) {
        // Down time and event time are both the current uptime, with metastate 0.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Running the looper after each event lets that event's effects settle before the next one
        // is sent.
        frames();
    }

    /**
     * Presses at (10,10), moves by (dx,dy), waits a real 150 ms, then releases at the moved point.
     */
    private static void drag(View button, float dx, float dy) throws InterruptedException {
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy);
        Thread.sleep(150);
        touch(button, MotionEvent.ACTION_UP, 10 + dx, 10 + dy);
    }

    @Test
    public void exitDialogLinksAndExitClosesTheSdkAndInitsAgain() throws Exception {
        SdkServer server = server();
        SocialDiyibo social = startGame();
        Activity game = activity();
        login(social);
        click(dialog("userSwitchLoginDlg"), "img_quick_start");
        // Waits for DataUtil.getLastImg as well as the userId before checking for the float
        // button.
        waitFor(() -> !social.getValue("userId").isEmpty() && DataUtil.getLastImg() != null);
        assertNotNull(floatView(game));

        allowNextRequest();
        // A dialog login started while signed in prefills a name beginning with "guest".
        // Confirming it keeps the float button.
        DybSdkMatrix.executeLogin(game, (id, token, first) -> { }, DybSdkMatrix.DIALOG_LOGIN);
        idle();
        EditText name = view(dialog("userLoginDlg"), "et_user_name");
        assertTrue(name.getText().toString().startsWith("guest"));
        click(dialog("userLoginDlg"), "btn_sure");
        waitFor(() -> dialog("userLoginDlg") == null);
        assertNotNull(floatView(game));

        allowNextRequest();
        // The first logout shows the exit dialog with a bitmap background. Its bbs link and
        // picture open GAME_SITE + "bbs" and + "ad", and closing it keeps the user signed in.
        social.logout();
        idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        View picture = exit.findViewById(ResourceUtil.getid("dyb_exit_layout"));
        assertTrue(picture.getBackground() instanceof BitmapDrawable);
        exit.findViewById(ResourceUtil.getid("dyb_game_bbs")).performClick();
        assertEquals(SdkServer.GAME_SITE + "bbs", shadowOf(game).getNextStartedActivity().getDataString());
        picture.performClick();
        assertEquals(SdkServer.GAME_SITE + "ad", shadowOf(game).getNextStartedActivity().getDataString());
        exit.findViewById(ResourceUtil.getid("btn_close_dlg")).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertFalse(social.getValue("userId").isEmpty());

        // A second logout builds a new dialog. Its exit button removes the float button, clears
        // userId, keeps the activity in DybSdkMatrix and posts a MOBILEAPP_EXIT feedback.
        allowNextRequest();
        social.logout();
        idle();
        Dialog exit2 = ShadowDialog.getLatestDialog();
        assertNotSame(exit, exit2);
        int sent = server.feedbacks().size();
        exit2.findViewById(ResourceUtil.getid("dyb_exit_game")).performClick();
        idle();
        assertFalse(exit2.isShowing());
        assertNull(floatView(game));
        assertEquals("", social.getValue("userId"));
        assertSame(game, DybSdkMatrix.getActivty());
        // Skipping the feedbacks already recorded means only one sent by this exit counts.
        waitFor(() -> server.feedbacks().stream().skip(sent).anyMatch(f -> f.get("conv_type").startsWith("MOBILEAPP_EXIT")));

        login(social);
        // After the exit, logging in again opens signInDlg.
        assertNotNull(dialog("signInDlg"));
    }

    @Test
    public void floatButtonSnapsFadesAndHidesWhileItsPageIsOpen() throws Exception {
        startGame();
        Activity game = activity();
        FloatWindowManager.showFloatWindow(game);
        frames();
        FloatWindowView view = floatView(game);
        View button = view.findViewById(ResourceUtil.getid("img_float_window"));
        // Full alpha on show, then 0.5 after two idle seconds.
        assertEquals(1.0f, button.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0.5f, button.getAlpha(), 0f);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // A release 20 px right of the left edge snaps leftMargin to 0 and keeps topMargin 300.
        // The drag also restores full alpha.
        drag(button, 20, 300);
        assertEquals(0, lp.leftMargin);
        assertEquals(300, lp.topMargin);
        assertEquals(1.0f, button.getAlpha(), 0f);
        // A 250 px move to the right snaps the button flush with the right edge, at screen width
        // minus button width.
        drag(button, 250, 0);
        int width = game.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width - button.getWidth(), lp.leftMargin);
        assertEquals(300, lp.topMargin);

        // Clicking the button starts FloatWindowActivity, which hides the button while it is open.
        // onCloseH5 finishes it and brings the button back.
        button.performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(FloatWindowActivity.class.getName(), page.getComponent().getClassName());
        ActivityController<FloatWindowActivity> controller = Robolectric.buildActivity(FloatWindowActivity.class, page).setup();
        assertNull(floatView(game));
        controller.get().onCloseH5(null);
        assertTrue(controller.get().isFinishing());
        assertNotNull(floatView(game));

        // hideFloatWindow(null) still removes the button.
        FloatWindowManager.hideFloatWindow(null);
        assertNull(floatView(game));
    }

    @Test
    public void adFeedbackPostsSignedFieldsWithTheSavedIp() throws Exception {
        SdkServer server = server();
        startGame();
        Activity game = activity();
        // Waits for a feedback sent during startup, so the count taken next excludes it.
        waitFor(() -> !server.feedbacks().isEmpty());
        ReflectionHelpers.setStaticField(AdAction.class, "mGameId", null);
        int sent = server.feedbacks().size();
        // With mGameId cleared, these two calls send nothing ahead of onFeedbackActive, since the
        // entry at index sent must be MOBILEAPP_ACTIVITE.
        AdAction.onFeedbackRegister(game, "42");
        AdAction.onFeedbackExit(game);

        AdAction.onFeedbackActive(game, "nslg_game", "nslg_ad_key", "5");
        AdAction.onFeedbackRegister(game, "42");
        AdAction.onFeedbackLogin(game, "42");
        AdAction.onFeedbackPay(game, "6", AdAction.I_PAY, "s1", "role1", "order11");
        AdAction.onFeedbackExit(game);
        waitFor(() -> server.feedbacks().size() == sent + 5);
        String[] types = {"MOBILEAPP_ACTIVITE", "MOBILEAPP_REG ", "MOBILEAPP_LOGIN", "MOBILEAPP_COST", "MOBILEAPP_EXIT "};
        for (int i = 0; i < types.length; i++) {
            Map<String, String> fields = server.feedbacks().get(sent + i);
            assertEquals(types[i], fields.get("conv_type"));
            assertEquals("127.0.0.1", fields.get("ip"));
            assertEquals("5", fields.get("ad_id"));
        }
        Map<String, String> cost = server.feedbacks().get(sent + 3);
        assertEquals("42", cost.get("user_id"));
        assertEquals("6", cost.get("rmb"));
        assertEquals("ipay", cost.get("pay_type"));
        // onFeedbackPayToSdkServer returns its body as text that carries the order number.
        assertTrue(AdAction.onFeedbackPayToSdkServer(game, "6", AdAction.ALI_PAY, "s1", "role1", "order12").contains("\"order_number\":\"order12\""));
    }
}
