/*
 * Robolectric tests drive the SDK's init and login flows through the game activity against a local
 * SdkServer. They check toasts, which dialog fragments are open, the values handed to the
 * SocialDiyibo plugin and what DataUtil saved. TestSupport helpers start the game, open login,
 * click views and poll for background requests, while saved() writes accounts as a prior session
 * would have. Where a test repoints SdkHttpTask.webHost or the server's IP lookup, it sets them
 * back afterwards.
 */
package com.dorrivan.gamecenter.sdk.matrix;

import static com.tech.nslg.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.listener.DybSdkUserListener;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.USerUtil;
import com.tech.nslg.AppActivity;

import org.cocos2dx.plugin.SocialDiyibo;
import org.cocos2dx.plugin.SocialWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Saves accounts as earlier logins on this device did. */
    private static void saved(String... namesAndPwds) {
        // Pairs go in argument order, name then password, and each later save becomes index 0:
        // saved("player01", …, "player02", …) leaves player02 first, as the account login test
        // shows.
        DataUtil.init();
        // Steps by two, so the arguments must come in name and password pairs.
        for (int i = 0; i < namesAndPwds.length; i += 2) {
            DataUtil.saveUserData(namesAndPwds[i], namesAndPwds[i + 1], true);
        }
        DataUtil.destroy();
    }

    @Test
    public void initReadsSettingsAndSendsActivationWithTheSavedIp() throws Exception {
        SdkServer server = server();
        startGame();
        assertEquals("nslg_app", DybCommonInfo.getCommonInfo().getAppId());
        assertEquals("nslg", DybCommonInfo.getCommonInfo().getChannel());
        // Matching server.url() shows that requests went to the local server, which SdkHttpTask
        // allows through its dyb.sdk.host property.
        assertEquals(server.url(), SdkHttpTask.webHost);
        // The activation feedback and the exit ad image both arrive from background work, so the
        // test polls for both before reading either.
        waitFor(() -> !server.feedbacks().isEmpty() && DataUtil.getLastImg() != null);
        Map<String, String> active = server.feedbacks().get(0);
        // The first feedback is the activation, and its ip field carries the address saved at
        // init, the same one USerUtil returns.
        assertEquals("MOBILEAPP_ACTIVITE", active.get("conv_type"));
        assertEquals("127.0.0.1", active.get("ip"));
        assertEquals("127.0.0.1", USerUtil.getIp(activity()));
        assertEquals("exit_ad.png", DataUtil.getLastImg());

        AppActivity other = Robolectric.buildActivity(AppActivity.class).setup().get();
        PackageInfo info = shadowOf(other.getPackageManager()).getInternalMutablePackageInfo(other.getPackageName());
        // With its manifest metaData removed, a second activity's init must end in the
        // configuration toast.
        info.applicationInfo.metaData = null;
        DybSdkMatrix.init(other, 0);
        assertEquals("SDK初始化：AndroidManifest 配置错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initGoesOnWithoutPhoneStateAndWithoutTheIp() throws Exception {
        SdkServer server = server();
        // Counting first lets the search below skip feedbacks already on the server.
        int sent = server.feedbacks().size();
        // With no phone-state permission and the IP lookup down, init must still finish, send the
        // activation and save an empty IP.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        server.setIpQueryDown(true);
        try {
            startGame();
            assertNotEquals("SDK初始化：AndroidManifest 配置错误", ShadowToast.getTextOfLatestToast());
            waitFor(() -> server.feedbacks().stream().skip(sent).anyMatch(f -> "MOBILEAPP_ACTIVITE".equals(f.get("conv_type"))));
            assertEquals("", USerUtil.getIp(activity()));
        } finally {
            // Restored in finally so a failing assertion does not leave later tests without the
            // lookup.
            server.setIpQueryDown(false);
        }
    }

    @Test
    public void loginOpensTheChooserOrTheCountdownAndNeedsInit() throws Exception {
        SocialDiyibo social = startGame();
        AppActivity game = (AppActivity) activity();
        // destroy undoes init, so this login must only toast and open no chooser.
        DybSdkMatrix.destroy();
        login(social);
        assertEquals("SDK登录错误：尚未初始化SDK", ShadowToast.getTextOfLatestToast());
        assertNull(dialog("userSwitchLoginDlg"));

        // After init, with no saved account, login opens the account chooser.
        DybSdkMatrix.init(game, 0);
        login(social);
        assertNotNull(dialog("userSwitchLoginDlg"));
        dialog("userSwitchLoginDlg").dismiss();

        // With one saved account, login opens the countdown dialog naming it instead.
        saved("player01", "pass123");
        login(social);
        assertNotNull(dialog("signInDlg"));
        assertEquals("账号:player01", ((TextView) view(dialog("signInDlg"), "tv_user")).getText().toString());
    }

    @Test
    public void guestQuickStartRegistersSavesAndLogsIn() throws Exception {
        SocialDiyibo social = startGame();
        login(social);
        DialogFragment chooser = dialog("userSwitchLoginDlg");
        // Quick start registers a guest in the background, so the plugin's user id is polled for;
        // it then has a token and isFirstLogin true, the chooser is closed and the guest name is
        // the newest saved account.
        click(chooser, "img_quick_start");
        waitFor(() -> !social.getValue("userId").isEmpty());
        assertEquals(5, SocialWrapper.getLastCode());
        assertSame(social, SocialWrapper.getLastPlugin());
        assertEquals("true", social.getValue("isFirstLogin"));
        assertFalse(social.getValue("token").isEmpty());
        assertNull(dialog("userSwitchLoginDlg"));
        DataUtil.init();
        assertEquals(DataUtil.getGuestName(), DataUtil.getUserName(0));
        assertTrue(DataUtil.getGuestName().startsWith("guest"));
    }

    @Test
    public void accountLoginFillsPicksChecksAndLogsIn() throws Exception {
        server().addUser("player01", "pass123", 1, null);
        server().addUser("player02", "pass456", 1, null);
        // The plus and hash mean something in a URL, so the last login checks that this name
        // reaches the server intact.
        server().addUser("li+lei#1", "pass123", 1, null);
        SocialDiyibo social = startGame();
        saved("player01", "pass123", "player02", "pass456");
        final boolean[] first = {true};
        final long[] id = {0};
        allowNextRequest();
        // DIALOG_LOGIN opens the account dialog directly, prefilled with the newest saved account,
        // player02.
        DybSdkMatrix.executeLogin(activity(), new DybSdkUserListener() {
            @Override
            public void onSuccess(long userId, String userToken, boolean isFirstLogin) {
                id[0] = userId;
                first[0] = isFirstLogin;
            }
        }, DybSdkMatrix.DIALOG_LOGIN);
        idle();
        DialogFragment login = dialog("userLoginDlg");
        EditText name = view(login, "et_user_name");
        EditText pwd = view(login, "et_pwd");
        assertEquals("player02", name.getText().toString());
        assertEquals("pass456", pwd.getText().toString());

        // The checkbox switches the password to plain text.
        click(login, "cb_show_pwd");
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);

        click(login, "img_user_list");
        PopupWindow popup = shadowOf(activity().getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(ResourceUtil.getid("list_items"));
        // The popup lists both saved accounts; row 1 is the older one, player01, and clicking it
        // fills both fields and closes the popup.
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).findViewById(ResourceUtil.getid("dyb_listitem_relativeLayout")).performClick();
        assertFalse(popup.isShowing());
        assertEquals("player01", name.getText().toString());
        assertEquals("pass123", pwd.getText().toString());
        ((Button) list.getAdapter().getView(0, null, list).findViewById(ResourceUtil.getid("dyb_item_del"))).performClick();
        // Deleting row 0, player02, left player01 as the only and first account.
        assertEquals(1, DataUtil.getAllUserNumber());
        assertEquals("player01", DataUtil.getUserName(0));

        // Input is checked in order: an empty name and a password the form rejects are refused
        // locally, and a wrong password is refused by the server, hence the wait.
        name.setText("");
        click(login, "btn_sure");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        name.setText("player01");
        pwd.setText("abc");
        click(login, "btn_sure");
        assertEquals(activity().getString(ResourceUtil.getstring("dyb_web_passform_error")), ShadowToast.getTextOfLatestToast());
        pwd.setText("wrong99");
        click(login, "btn_sure");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, id[0]);
        // A loopback port that was bound and then closed has nothing listening, so the next login
        // fails to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        SdkHttpTask.webHost = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        click(login, "btn_sure");
        // After the failed request the sure button is usable again and the loading dialog is gone.
        waitFor(() -> view(login, "btn_sure").isClickable());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SdkHttpTask.webHost = server().url();
        name.setText("li+lei#1");
        pwd.setText("pass123");
        click(login, "btn_sure");
        // A successful login reports a user id above zero and isFirstLogin false for an existing
        // account, and it closes the dialog.
        waitFor(() -> id[0] > 0);
        assertFalse(first[0]);
        assertNull(dialog("userLoginDlg"));
    }

    @Test
    public void countdownLogsPhoneAndBoundAccountsInAndTipsTheOthers() throws Exception {
        // The last argument is the bound phone: the first account's name is that phone number, and
        // player03 is bound to another.
        server().addUser("13800000001", "pass123", 1, "13800000001");
        server().addUser("player03", "pass789", 1, "13800000003");
        SocialDiyibo social = startGame();
        saved("13800000001", "pass123");
        login(social);
        Button switchButton = view(dialog("signInDlg"), "btn_switch");
        // The switch button counts down from 3 and may already read 2 by the time it is checked.
        assertTrue(switchButton.getText().toString().matches("切换账号\\([23]\\)"));
        // Advancing the main looper three seconds lets the countdown run out and log the saved
        // account in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> !social.getValue("userId").isEmpty());
        assertEquals("false", social.getValue("isFirstLogin"));

        saved("player03", "pass789");
        // With player03 marked in the local bind data, its countdown login ends with no bind tip.
        USerUtil.saveUserBind(activity(), "player03", 1, 1);
        login(social);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> dialog("signInDlg") == null);
        assertNull(dialog("userBindTipDlg"));

        // guest123 is neither a phone number nor marked bound, so its countdown ends in the bind
        // tip instead.
        saved("guest123", "pwd123");
        login(social);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(dialog("userBindTipDlg"));
        assertNull(dialog("signInDlg"));
        dialog("userBindTipDlg").dismiss();

        // Pressing switch during the countdown swaps it for the account login dialog.
        login(social);
        click(dialog("signInDlg"), "btn_switch");
        assertNotNull(dialog("userLoginDlg"));
        assertNull(dialog("signInDlg"));
    }

    @Test
    public void bindTipPlayLogsInAgainAndBindOpensPhoneBinding() throws Exception {
        SocialDiyibo social = startGame();
        // player04 is saved locally but not yet known to the server.
        saved("player04", "pass444");
        login(social);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DialogFragment tip = dialog("userBindTipDlg");
        assertEquals("账号:player04", ((TextView) view(tip, "tv_user")).getText().toString());
        // Bind opens phone binding over the tip, which stays open for the play checks below.
        click(tip, "btn_bind");
        assertNotNull(dialog("userBindPhoneDlg"));
        dialog("userBindPhoneDlg").dismiss();

        // Play logs in again; while the server does not know player04 it toasts an error and the
        // tip stays open.
        click(tip, "btn_play");
        waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(dialog("userBindTipDlg"));
        // Once the server knows the account, play succeeds and closes the tip.
        server().addUser("player04", "pass444", 2, null);
        click(tip, "btn_play");
        waitFor(() -> !social.getValue("userId").isEmpty());
        assertEquals("false", social.getValue("isFirstLogin"));
        assertNull(dialog("userBindTipDlg"));
    }
}
