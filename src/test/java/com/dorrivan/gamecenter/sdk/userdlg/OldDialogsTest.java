/*
 * Exercises the older account dialogs against the SdkServer: login, guest tip and phone binding,
 * phone and account registration, password reset, agreement and the pay-way chooser. Local helpers
 * find views by resource name through ResourceUtil.getid, and click() runs idle so work a click
 * posts is done before the next assert. Success shows as SocialDiyibo's userId becoming non-empty
 * and the dialog closing. Validation is read from the dyb_tv_error text and compared with the
 * string resources by name.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import static com.tech.nslg.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;

import org.cocos2dx.plugin.SocialDiyibo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class OldDialogsTest {

    /**
     * The cast is unchecked, so a wrong view type fails at the caller. A name the dialog lacks
     * gives null, which some waits use as a test.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T v(Dialog dialog, String id) {
        return (T) dialog.findViewById(ResourceUtil.getid(id));
    }

    private static void click(Dialog dialog, String id) {
        v(dialog, id).performClick();
        idle();
    }

    /**
     * Only sets the text; no looper work runs until the next click.
     */
    private static void type(Dialog dialog, String id, String text) {
        ((TextView) v(dialog, id)).setText(text);
    }

    private static String error(Dialog dialog) {
        return ((TextView) v(dialog, "dyb_tv_error")).getText().toString();
    }

    /** The game's login call sets the SDK's listener; the older dialogs then log in through it. */
    private static SocialDiyibo startAndListen() throws Exception {
        SocialDiyibo social = startGame();
        login(social);
        // The switch dialog that login opens is dismissed so later dialogs are the latest shown.
        dialog("userSwitchLoginDlg").dismiss();
        idle();
        return social;
    }

    @Test
    public void loginDialogLogsASavedAccountInAndOpensItsLinks() throws Exception {
        server().addUser("player20", "pass200", 1, null);
        SocialDiyibo social = startAndListen();
        // The account is saved and DataUtil.destroy is called before the dialog opens. The name
        // field still shows player20.
        DataUtil.saveUserData("player20", "pass200", true);
        DataUtil.destroy();
        AlertDialog login = UserLoginDlg.showLoginDlg();
        assertEquals("player20", ((EditText) v(login, "et_input_name")).getText().toString());
        click(login, "btn_dyb_popup_user");
        assertTrue(shadowOf(activity().getApplication()).getLatestPopupWindow().isShowing());
        // Clearing the name and logging in gives the empty-name error before any request.
        click(login, "btn_dyb_delete_input_name");
        click(login, "dyb_login");
        assertEquals("用户名不能为空", error(login));
        type(login, "et_input_name", "player20");
        type(login, "et_input_password", "wrong12");
        click(login, "dyb_login");
        waitFor(() -> "密码错误".equals(error(login)));
        type(login, "et_input_password", "pass200");
        click(login, "dyb_login");
        waitFor(() -> !social.getValue("userId").isEmpty());
        assertFalse(login.isShowing());

        // Each pair is a link button and a view found only in the dialog it opens. That dialog's
        // dyb_login leads back to a dialog with dyb_guest_login.
        String[][] links = {{"dyb_find_password", "dyb_get_verify"}, {"dyb_user_register", "dyb_get_verify"},
                {"dyb_normal_register", "et_input_password_verify"}};
        for (String[] link : links) {
            AlertDialog again = UserLoginDlg.showLoginDlg();
            click(again, link[0]);
            Dialog opened = ShadowDialog.getLatestDialog();
            assertFalse(again.isShowing());
            assertNotNull(link[0], v(opened, link[1]));
            click(opened, "dyb_login");
            assertNotNull(v(ShadowDialog.getLatestDialog(), "dyb_guest_login"));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void guestLoginTipsAMarkedGuestAndTheTipDoesItsWork() throws Exception {
        SdkServer server = server();
        SocialDiyibo social = startAndListen();
        AlertDialog login = UserLoginDlg.showLoginDlg();
        click(login, "dyb_guest_login");
        // Guest login ends once the latest dialog holds dyb_tip_cb.
        waitFor(() -> v(ShadowDialog.getLatestDialog(), "dyb_tip_cb") != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertFalse(login.isShowing());

        // Closing the tip returns to a dialog with guest login.
        click(tip, "btn_close_dlg");
        assertNotNull(v(ShadowDialog.getLatestDialog(), "dyb_guest_login"));
        click(ShadowDialog.getLatestDialog(), "dyb_guest_login");
        Dialog tip2 = ShadowDialog.getLatestDialog();
        // From the tip, phone binding opens a dialog whose button reads "确认绑定". Requesting a code
        // disables the get-code button.
        click(tip2, "dyb_bind_phone");
        Dialog bind = ShadowDialog.getLatestDialog();
        assertEquals("确认绑定", ((Button) v(bind, "dyb_register")).getText().toString());
        type(bind, "et_input_name", "13900000031");
        click(bind, "dyb_get_verify");
        waitFor(() -> !v(bind, "dyb_get_verify").isEnabled());
        click(bind, "dyb_login");

        UserBindTipDlg.showTipDlg();
        Dialog tip3 = ShadowDialog.getLatestDialog();
        ((CheckBox) v(tip3, "dyb_tip_cb")).setChecked(true);
        // Ticking the box alone leaves isGuestTip false. Entering the game logs in and closes the
        // tip.
        assertFalse(DataUtil.isGuestTip());
        click(tip3, "dyb_enter_game");
        waitFor(() -> !social.getValue("userId").isEmpty());
        assertFalse(tip3.isShowing());

        int sent = server.feedbacks().size();
        AlertDialog again = UserLoginDlg.showLoginDlg();
        click(again, "dyb_guest_login");
        // Guest login again closes the dialog and posts at least one more feedback.
        waitFor(() -> !again.isShowing() && server.feedbacks().size() > sent);
    }

    @Test
    public void phoneRegisterRequestsACodeFillsItFromSmsAndRegisters() throws Exception {
        SdkServer server = server();
        SocialDiyibo social = startAndListen();
        UserRegisterDlg.showRegisterDlg();
        Dialog register = ShadowDialog.getLatestDialog();
        click(register, "dyb_register");
        // Without the agreement ticked, register shows the agreement tip. A four-digit number
        // gives the format error before any request.
        assertEquals(text("login_sdk_agreenment_tip"), error(register));
        type(register, "et_input_name", "1390");
        click(register, "dyb_get_verify");
        assertEquals(text("dyb_web_mobleformat_error"), error(register));
        type(register, "et_input_name", "13900000021");
        click(register, "dyb_get_verify");
        Button verify = v(register, "dyb_get_verify");
        // A valid number disables the button, shows the success toast, and then counts down to
        // "59s后重新获取".
        waitFor(() -> !verify.isEnabled());
        assertEquals(text("login_sdk_verify_succend"), ShadowToast.getTextOfLatestToast());
        waitFor(() -> verify.getText().toString().equals("59s后重新获取"));

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // One PDU in the "pdus" extra; the SMS receiver fills et_input_verify with the code
        // asserted below.
        sms.putExtra("pdus", new Object[]{hex("00040B913108108300F00000210112310000000BC337B90C8AC966B49A0D")});
        activity().sendBroadcast(sms);
        idle();
        assertEquals("123456", ((EditText) v(register, "et_input_verify")).getText().toString());

        // The filled value is replaced with the code the server issued, which is the one
        // registration checks.
        type(register, "et_input_verify", server.smsCode("13900000021"));
        type(register, "et_input_password", "pass210");
        ((CheckBox) v(register, "dyb_register_cb")).setChecked(true);
        click(register, "dyb_register");
        waitFor(() -> !social.getValue("userId").isEmpty());
        assertFalse(register.isShowing());
    }

    @Test
    public void findPasswordResetsWithTheKeptCode() throws Exception {
        SdkServer server = server();
        server.addUser("player22", "pass220", 1, "13900000022");
        SocialDiyibo social = startAndListen();
        UserFindPwdDlg.showRegisterDlg();
        Dialog find = ShadowDialog.getLatestDialog();
        assertEquals("确认修改", ((Button) v(find, "dyb_register")).getText().toString());
        type(find, "et_input_name", "13900000022");
        click(find, "dyb_get_verify");
        waitFor(() -> !v(find, "dyb_get_verify").isEnabled());
        type(find, "et_input_verify", server.smsCode("13900000022"));
        type(find, "et_input_password", "pass221");
        ((CheckBox) v(find, "dyb_register_cb")).setChecked(true);
        click(find, "dyb_register");
        waitFor(() -> !social.getValue("userId").isEmpty());
        // After the reset logs in, DataUtil.init reloads the saved data, and the first saved
        // password is the new one.
        DataUtil.init();
        assertEquals("pass221", DataUtil.getUserPwd(0));
    }

    @Test
    public void accountRegisterChecksItsFieldsThenRegisters() throws Exception {
        SocialDiyibo social = startAndListen();
        UserNormalRegisterDlg.showRegisterDlg();
        Dialog register = ShadowDialog.getLatestDialog();
        click(register, "dyb_register");
        assertEquals(text("login_sdk_agreenment_tip"), error(register));
        ((CheckBox) v(register, "dyb_register_cb")).setChecked(true);
        // Each row holds name, password, repeat and the error resource expected: empty name,
        // too-short password, mismatched repeat.
        String[][] cases = {{"", "pass230", "pass230", "dyb_web_account_error"},
                {"player23", "pass", "pass", "dyb_web_passform_error"},
                {"player23", "pass230", "pass231", "dyb_web_passform_not_same"}};
        for (String[] c : cases) {
            type(register, "et_input_name", c[0]);
            type(register, "et_input_password", c[1]);
            type(register, "et_input_password_verify", c[2]);
            click(register, "dyb_register");
            assertEquals(text(c[3]), error(register));
        }
        // Only the repeat is fixed; the name and password are left from the last case.
        type(register, "et_input_password_verify", "pass230");
        click(register, "dyb_register");
        waitFor(() -> !social.getValue("userId").isEmpty());
        assertFalse(register.isShowing());
    }

    @Test
    public void agreementShowsTheServersHtml() throws Exception {
        startGame();
        UserAgreenmentDlg.showDlg();
        // The agreement is taken from the second-last shown dialog, as showDlg leaves one more
        // shown after it. A second showDlg still leaves the first closable through its return
        // button.
        Dialog agreement = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        TextView page = v(agreement, "dyb_agreenment_text_view");
        waitFor(() -> page.getText().toString().startsWith("用户协议"));
        UserAgreenmentDlg.showDlg();
        click(agreement, "dyb_activity_return");
        assertFalse(agreement.isShowing());
    }

    @Test
    public void payWayRowsCallTheirListeners() throws Exception {
        startGame();
        final List<Integer> which = new ArrayList<Integer>();
        UserPayWayDlg dialog = new UserPayWayDlg.Builder(activity())
                .setWxPay((d, w) -> which.add(w))
                .setAliPay((d, w) -> which.add(w))
                .setCancel((d, w) -> which.add(w)).create();
        dialog.show();
        for (String row : new String[]{"ll_wx", "ll_ali", "ib_cancel"}) {
            click(dialog, row);
        }
        // The listeners receive 1 for wx, 2 for ali and 3 for cancel, in click order.
        assertEquals(List.of(1, 2, 3), which);
    }

    private static byte[] hex(String s) {
        // Two hex digits make one byte, and the length is halved with the remainder dropped. For
        // example, "ff00" gives {-1, 0}.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
