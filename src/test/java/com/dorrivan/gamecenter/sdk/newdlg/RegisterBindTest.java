/*
 * Robolectric tests walk the SDK's phone registration, account registration, phone binding and
 * password recovery dialogs against the local SdkServer. SMS codes are read back from the server,
 * and the tests check toasts, open dialogs, the SocialDiyibo plugin's login values and the
 * accounts DataUtil saved. closedBeforeItsAnswer closes a dialog while its request is still
 * pending, so those cases check that the reply is handled after the dialog is gone.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import static com.tech.nslg.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.USerUtil;

import org.cocos2dx.plugin.SocialDiyibo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterBindTest {

    private static void waitForLogin(SocialDiyibo social) throws InterruptedException {
        // Login results reach the plugin asynchronously, and a non-empty user id marks success.
        waitFor(() -> !social.getValue("userId").isEmpty());
    }

    /** Presses the button, then the dialog's back before the request it sent is answered. */
    private static void closedBeforeItsAnswer(DialogFragment dialog, String button) {
        view(dialog, button).performClick();
        view(dialog, "img_back").performClick();
        // Running the pending transactions makes the dismissal take effect now, so the null
        // activity shows the fragment is detached before any reply.
        activity().getFragmentManager().executePendingTransactions();
        assertNull(dialog.getActivity());
    }

    @Test
    public void phoneRegistersWithTheKeptSmsCodeAndLogsIn() throws Exception {
        SdkServer server = server();
        SocialDiyibo social = startGame();
        login(social);
        click(dialog("userSwitchLoginDlg"), "img_phone_register");
        DialogFragment phone = dialog("userInputPhoneDlg");
        // A seven-digit number fails the format check with no request.
        type(phone, "et_phone", "1390000");
        click(phone, "btn_sure");
        assertEquals(text("dyb_web_mobleformat_error"), ShadowToast.getTextOfLatestToast());
        type(phone, "et_phone", "13900000007");
        click(phone, "btn_sure");
        // The code dialog opens only after the SMS request is answered, so it is polled for.
        waitFor(() -> dialog("verifyCodeDlg") != null);

        DialogFragment code = dialog("verifyCodeDlg");
        Button resend = view(code, "btn_identifying_code");
        // Resend stays locked for a 60-second countdown, and its text may already read 59.
        assertFalse(resend.isClickable());
        assertTrue(resend.getText().toString().matches("剩余(60|59)秒"));
        // Sixty-one seconds lets the countdown end and unlocks resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isClickable());
        // The code is read before and after resending, and registration is done with the one the
        // server holds after the resend.
        String first = server.smsCode("13900000007");
        resend.performClick();
        waitFor(() -> !resend.isClickable());
        String kept = server.smsCode("13900000007");
        assertNotNull(first);

        // The wrong code is built to differ from the real one, whatever that is.
        type(code, "et_verify", kept.equals("123456") ? "654321" : "123456");
        type(code, "et_pwd", "pass777");
        click(code, "btn_sure");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(code, "et_verify", kept);
        // The toast for pass+777 is waited for rather than read at once, because it follows the
        // request.
        type(code, "et_pwd", "pass+777");
        click(code, "btn_sure");
        waitFor(() -> text("dyb_web_pwd_args_format_error").equals(ShadowToast.getTextOfLatestToast()));
        type(code, "et_pwd", "pass777");
        click(code, "btn_sure");
        // Success closes both phone dialogs and saves the phone number as the newest account.
        waitForLogin(social);
        assertEquals("true", social.getValue("isFirstLogin"));
        assertNull(dialog("verifyCodeDlg"));
        assertNull(dialog("userInputPhoneDlg"));
        DataUtil.init();
        assertEquals("13900000007", DataUtil.getUserName(0));
    }

    @Test
    public void accountRegistrationChecksInOrderThenRegisters() throws Exception {
        // taken01 already exists, so the first complete registration must get the exists toast.
        server().addUser("taken01", "pass123", 1, null);
        SocialDiyibo social = startGame();
        login(social);
        click(dialog("userSwitchLoginDlg"), "img_phone_register");
        click(dialog("userInputPhoneDlg"), "btn_user_register");
        DialogFragment register = dialog("userRegisterDlg");
        // Each row holds the name, password, confirmation and the string resource of the expected
        // toast; the rows walk the checks in order: account, password form, match, leading zero.
        String[][] cases = {
                {"1player", "x", "y", "dyb_web_account_error"},
                {"pl", "pass123", "pass123", "dyb_web_account_error"},
                {"player09", "pass_12", "pass_12", "dyb_web_passform_error"},
                {"player09", "pass123", "pass124", "dyb_web_passform_not_same"},
                {"player09", "0pass12", "0pass12", "dyb_do_not_start_with_zero"},
        };
        for (String[] c : cases) {
            type(register, "et_user_name", c[0]);
            type(register, "et_pwd", c[1]);
            type(register, "et_pwd_confirm", c[2]);
            click(register, "btn_register");
            // The message names the failing row.
            assertEquals(c[0] + "/" + c[1], text(c[3]), ShadowToast.getTextOfLatestToast());
        }
        type(register, "et_user_name", "taken01");
        type(register, "et_pwd", "pass123");
        type(register, "et_pwd_confirm", "pass123");
        // The dialog is closed before the exists reply comes, and the toast must still show.
        closedBeforeItsAnswer(register, "btn_register");
        waitFor(() -> "该账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        // Reopening from the phone dialog gives a fresh register dialog.
        click(dialog("userInputPhoneDlg"), "btn_user_register");
        DialogFragment again = dialog("userRegisterDlg");
        type(again, "et_user_name", "player09");
        type(again, "et_pwd", "pass123");
        type(again, "et_pwd_confirm", "pass123");
        // Closed again before its reply, the successful registration still logs in and closes the
        // phone dialog.
        closedBeforeItsAnswer(again, "btn_register");
        waitForLogin(social);
        assertEquals("true", social.getValue("isFirstLogin"));
        assertNull(dialog("userInputPhoneDlg"));
    }

    @Test
    public void guestBindsAPhoneFromTheBindTip() throws Exception {
        SdkServer server = server();
        SocialDiyibo social = startGame();
        login(social);
        // Quick start makes a guest; the next login's countdown then ends in the bind tip.
        click(dialog("userSwitchLoginDlg"), "img_quick_start");
        waitForLogin(social);
        DataUtil.init();
        String guest = DataUtil.getGuestName();

        login(social);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(dialog("userBindTipDlg"), "btn_bind");
        DialogFragment bind = dialog("userBindPhoneDlg");
        // The bind dialog comes filled with the guest's name.
        assertEquals(guest, ((EditText) view(bind, "et_user_name")).getText().toString());
        // A six-digit number fails the phone check with no request.
        type(bind, "et_phone", "139000");
        click(bind, "btn_identifying_code");
        assertEquals(text("dyb_web_mobleformat_error"), ShadowToast.getTextOfLatestToast());
        type(bind, "et_phone", "13900000011");
        click(bind, "btn_identifying_code");
        // Once the code button is locked, the SMS has been sent and its countdown has begun.
        waitFor(() -> !((Button) view(bind, "btn_identifying_code")).isClickable());
        type(bind, "et_verify", server.smsCode("13900000011"));
        click(bind, "btn_register");
        // Binding replaces the guest, so no guest name is left and the phone number is the one
        // saved account.
        waitFor(() -> dialog("userBindPhoneDlg") == null);
        DataUtil.init();
        assertNull(DataUtil.getGuestName());
        assertEquals("13900000011", DataUtil.getUserName(0));
        assertEquals(1, DataUtil.getAllUserNumber());
    }

    @Test
    public void savedAccountBindsByItsTypeFromAccountLogin() throws Exception {
        SdkServer server = server();
        server.addUser("player10", "pass100", 1, null);
        server.addUser("player13", "pass130", 1, null);
        server.addUser("player14", "pass140", 1, "13900000014");
        startGame();
        // Saved directly with DataUtil, so player13 is newest; both are then marked in the local
        // bind data with the same arguments.
        DataUtil.saveUserData("player10", "pass100", true);
        DataUtil.saveUserData("player13", "pass130", true);
        DataUtil.destroy();
        USerUtil.saveUserBind(activity(), "player10", 0, 1);
        USerUtil.saveUserBind(activity(), "player13", 0, 1);
        allowNextRequest();
        DybSdkMatrix.executeLogin(activity(), (id, token, first) -> { }, DybSdkMatrix.DIALOG_LOGIN);
        idle();
        // The account dialog's bind button opens phone binding for the saved accounts.
        click(dialog("userLoginDlg"), "btn_bind_phone");
        DialogFragment closed = dialog("userBindPhoneDlg");
        // player14 is already bound to this phone; the dialog is closed before the reply, and the
        // exists toast must still show.
        type(closed, "et_phone", "13900000014");
        closedBeforeItsAnswer(closed, "btn_identifying_code");
        waitFor(() -> text("dyb_web_mobile_exits").equals(ShadowToast.getTextOfLatestToast()));
        click(dialog("userLoginDlg"), "btn_bind_phone");
        DialogFragment bind = dialog("userBindPhoneDlg");
        // The account field starts with the newest saved account.
        assertEquals("player13", ((EditText) view(bind, "et_user_name")).getText().toString());
        type(bind, "et_phone", "13900000012");
        // An empty account is refused locally, and stranger1, which is not saved, gets the
        // account-type toast.
        type(bind, "et_user_name", "");
        click(bind, "btn_identifying_code");
        assertEquals(text("dyb_register_account_input_hint"), ShadowToast.getTextOfLatestToast());
        type(bind, "et_user_name", "stranger1");
        click(bind, "btn_identifying_code");
        assertEquals("账号类型错误", ShadowToast.getTextOfLatestToast());
        click(bind, "img_user_list");
        ListView list = shadowOf(activity().getApplication()).getLatestPopupWindow().getContentView().findViewById(ResourceUtil.getid("list_items"));
        // Row 1 is the older account, player10, which the binding then uses.
        list.getAdapter().getView(1, null, list).findViewById(ResourceUtil.getid("dyb_listitem_relativeLayout")).performClick();
        click(bind, "btn_identifying_code");
        waitFor(() -> !((Button) view(bind, "btn_identifying_code")).isClickable());
        // Cycling the activity from pause to resume must keep the chosen account in the dialog.
        game().pause().stop().restart().start().resume();
        assertEquals("player10", ((EditText) view(bind, "et_user_name")).getText().toString());
        type(bind, "et_verify", server.smsCode("13900000012"));
        click(bind, "btn_register");
        waitFor(() -> dialog("userBindPhoneDlg") == null);
        DataUtil.init();
        // After binding, player10 is saved under the phone number and keeps its password.
        assertEquals("13900000012", DataUtil.getUserName(0));
        assertEquals("pass100", DataUtil.getUserPwd(0));
    }

    @Test
    public void boundPhoneRecoversItsPasswordAndLogsInWithIt() throws Exception {
        SdkServer server = server();
        server.addUser("player11", "pass111", 1, "13700000011");
        SocialDiyibo social = startGame();
        login(social);
        click(dialog("userSwitchLoginDlg"), "img_user_register");
        click(dialog("userLoginDlg"), "btn_find_pwd");
        DialogFragment find = dialog("userFindPwdDlg");
        // A phone bound to no account is refused once its request is answered.
        type(find, "et_phone", "13700000099");
        click(find, "btn_identifying_code");
        waitFor(() -> "该手机号未绑定账号".equals(ShadowToast.getTextOfLatestToast()));
        type(find, "et_phone", "13700000011");
        click(find, "btn_identifying_code");
        waitFor(() -> !((Button) view(find, "btn_identifying_code")).isClickable());
        type(find, "et_verify", server.smsCode("13700000011"));
        // The new password goes with the SMS code and logs player11 in as an existing user.
        type(find, "et_pwd", "newpass1");
        click(find, "btn_sure");
        waitForLogin(social);
        assertEquals("false", social.getValue("isFirstLogin"));
        assertNull(dialog("userFindPwdDlg"));

        // The next countdown login must reach the same user id with the new password now saved
        // under the phone.
        String firstId = social.getValue("userId");
        login(social);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> dialog("signInDlg") == null);
        assertEquals(firstId, social.getValue("userId"));
        DataUtil.init();
        assertEquals("newpass1", DataUtil.getUserPwd(0));
    }
}
