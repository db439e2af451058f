/*
 * Drives the SDK's payment flows under Robolectric through the game-side IABDiyibo plugin and an
 * SdkServer that records orders, requests and feedbacks. Tests reach the server-chosen pay ways,
 * the manifest override, field signing, the H5 and pay-select activities, the browser's return
 * into the game, and PayTask. Results are read from toasts, started intents, IAPWrapper's static
 * last code and the server's records. sLastCode is shared across steps, so a step resets it to -1
 * before waiting for its own code. pay() calls allowNextRequest, then payForProduct, then idle, so
 * each step issues one purchase.
 */
package com.dorrivan.gamecenter.sdk.payment;

import static com.tech.nslg.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.dorrivan.gamecenter.sdk.activity.H5PaySelectActivity;
import com.dorrivan.gamecenter.sdk.activity.H5WebActivity;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.pay.AdAction;
import com.dorrivan.gamecenter.sdk.pay.DybAdUtils;
import com.dorrivan.gamecenter.sdk.pay.DybPayUtils;
import com.dorrivan.gamecenter.sdk.pay.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.iapppay.sdk.main.IAppPay;
import com.tech.nslg.AppActivity;

import org.cocos2dx.plugin.IABDiyibo;
import org.cocos2dx.plugin.IAPWrapper;
import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.SocialDiyibo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Hashtable;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * A field rather than a local so the waitFor lambda in loggedInGame can read it after it is
     * reassigned.
     */
    private SocialDiyibo social;
    /**
     * Stays null until the listener's onFailed stores its message; waitFor polls it from the test
     * thread.
     */
    private String failure;

    /**
     * The plugin is created before login, and the wait ends only once SocialDiyibo reports a
     * non-empty userId. Payments made with the returned plugin therefore go out as that user.
     */
    private IABDiyibo loggedInGame() throws Exception {
        social = startGame();
        IABDiyibo iab = (IABDiyibo) PluginWrapper.initPlugin(IABDiyibo.class.getName());
        login(social);
        click(dialog("userSwitchLoginDlg"), "img_quick_start");
        waitFor(() -> !social.getValue("userId").isEmpty());
        return iab;
    }

    private static void pay(IABDiyibo iab, String orderId, String accountId) {
        allowNextRequest();
        iab.payForProduct(product(orderId, accountId));
        idle();
    }

    /** What the game hands payForProduct for one order. */
    private static Hashtable<String, String> product(String orderId, String accountId) {
        // A price of "6" is what the server later records as rmb 6. Only orderId and accountId
        // vary; an accountId containing '%' is refused with the callback-parameter toast.
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("price", "6");
        info.put("orderId", orderId);
        info.put("uid", "u1");
        info.put("url", "http://game.example/notify");
        info.put("name", "gem");
        info.put("productId", "p1");
        info.put("username", "hero");
        info.put("server", "s1");
        info.put("accountId", accountId);
        info.put("diyiboShopId", "101");
        return info;
    }

    /** The activity the pay flow starts once the server has answered. */
    private Intent started() throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so the value from the successful
        // poll is kept in this one-slot array instead of being fetched again.
        final Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(activity()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static DybPayInfo payInfo(String orderId) {
        // Pay way "14,15", wares 101 and 6 RMB reappear in the URL and extra checks below.
        DybPayInfo info = new DybPayInfo();
        info.setName("player30");
        info.setPayWay("14,15");
        info.setWaresId(101);
        info.setOrderRMB(6);
        info.setGameOrderID(orderId);
        info.setGameCreateTime(1700000000);
        info.setGameCallbackInfo("nslg-cb");
        info.setGame_notify("http://game.example/notify");
        info.setServer_id("s1");
        info.setDevice_id("dev1");
        info.setChannel("nslg");
        info.setSub_channel("nslg_sub");
        info.setGame_return("");
        return info;
    }

    @Test
    public void payGoesTheWayTheServerChooses() throws Exception {
        SdkServer server = server();
        startGame();
        IABDiyibo iab = (IABDiyibo) PluginWrapper.initPlugin(IABDiyibo.class.getName());
        // With the static _userInfo cleared, the SDK has no logged-in user, so the first payment
        // stops at the not-logged-in toast.
        ReflectionHelpers.setStaticField(DybSdkMatrix.class, "_userInfo", null);
        pay(iab, "order0", "acc1");
        assertEquals("SDK支付错误：尚未登录SDK", ShadowToast.getTextOfLatestToast());

        iab = loggedInGame();
        pay(iab, "order1", "acc%1");
        assertEquals("请传入正确的callback参数", ShadowToast.getTextOfLatestToast());

        // Pay way 1 records the order with payWay "11" and leaves it unpaid. IAPWrapper then holds
        // code 1; code 0 appears only once a payment is reported paid.
        server.setPayWay(1);
        pay(iab, "order1", "acc1");
        waitFor(() -> IAPWrapper.getLastCode() == 1);
        assertEquals("11", server.order("order1").payWay);
        assertFalse(server.order("order1").paid);
        // With an ipay id of 0, no order is recorded and the dialog is no longer showing, yet the
        // game still gets code 1.
        server.setIpayId(0);
        ReflectionHelpers.setStaticField(IAPWrapper.class, "sLastCode", -1);
        pay(iab, "order10", "acc1");
        waitFor(() -> IAPWrapper.getLastCode() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.order("order10"));
        server.setIpayId(11);
        ReflectionHelpers.setStaticField(IAPWrapper.class, "sLastCode", -1);
        // One allowNextRequest covers the two calls made from a separate thread. The test checks
        // only that order11 reaches the server and that code 1 arrives.
        allowNextRequest();
        // Two purchases from the engine's GL thread, both before the UI thread runs either.
        final IABDiyibo shop = iab;
        Thread gl = new Thread(() -> {
            shop.payForProduct(product("order11", "acc1"));
            shop.payForProduct(product("order12", "acc1"));
        });
        gl.start();
        gl.join();
        waitFor(() -> IAPWrapper.getLastCode() == 1);
        assertNotNull(server.order("order11"));
        // Paid, signed with the next order's platform key; the stand-in numbers orders after users.
        IAppPay.setPaid(DybAdUtils.encodeByMD5("T" + (server.addUser("payer01", "pass123", 1, null) + 1) + "nslg_app_key"));
        pay(iab, "order3", "acc1");
        waitFor(() -> IAPWrapper.getLastCode() == 0 && paidFeedback(server, "order3", AdAction.I_PAY));
        IAppPay.setPaid(null);

        // Pay way 4 starts H5WebActivity, whose WebView loads pay_page.php with a trans_id. The
        // server holds the order at 6 RMB.
        server.setPayWay(4);
        pay(iab, "order4", "acc1");
        Intent h5 = started();
        assertEquals(H5WebActivity.class.getName(), h5.getComponent().getClassName());
        H5WebActivity page = Robolectric.buildActivity(H5WebActivity.class, h5).setup().get();
        WebView web = page.findViewById(ResourceUtil.getid("web_view"));
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "pay_page.php?trans_id="));
        assertEquals(6, server.order("order4").rmb);
        // With the pay way marked closed, building the page again shows the server's message as a
        // toast instead of loading.
        server.setPayWayClosed("维护中");
        Robolectric.buildActivity(H5WebActivity.class, h5).setup();
        waitFor(() -> "维护中".equals(ShadowToast.getTextOfLatestToast()));
        server.setPayWayClosed(null);

        server.setPayWay(5);
        pay(iab, "order5", "acc1");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        assertTrue(url, url.startsWith("https://sdk1.paycenter.example/sdk_h5_orders.php?app_id=nslg_app&time="));
        assertTrue(url, url.contains("&pay_way=14,15&waresid=101&order_rmb=6&game_order_id=order5"));
        assertTrue(url, url.contains("&url_scheme=dyb://pay&track_data="));

        // Pay way 2 ends in the payment-closed toast without opening any page.
        server.setPayWay(2);
        pay(iab, "order2", "acc1");
        waitFor(() -> "支付关闭".equals(ShadowToast.getTextOfLatestToast()));

        // order1 already exists on the server from the step above, so executePay fails through the
        // listener with code 104 and the order-exists message.
        server.setPayWay(1);
        final int[] code = {0};
        allowNextRequest();
        DybSdkMatrix.executePay(activity(), 101, 6, "order1", 1700000000, "cb", "", "s1", "hero", new DybSdkPayListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(int errorCode, String message) {
                code[0] = errorCode;
                failure = message;
            }
        });
        waitFor(() -> failure != null);
        assertEquals("订单已存在", failure);
        assertEquals(104, code[0]);
    }

    @Test
    public void manifestPayWayWinsOverTheServers() throws Exception {
        SdkServer server = server();
        IABDiyibo iab = loggedInGame();
        server.setPayWay(1);
        // The pay way set in DybCommonInfo is the one the server records, even though the server
        // itself was set to 1.
        DybCommonInfo.getCommonInfo().setPay_way(12);
        pay(iab, "order6", "acc1");
        waitFor(() -> server.order("order6") != null);
        assertEquals("12", server.order("order6").payWay);
    }

    @Test
    public void signedFieldsFollowTheUrlsOrder() {
        // For each pair in the URL after its first character, the text after the first '=' is
        // appended. For "?a=1&b=x" that gives "1x", which must equal the sign string exactly, so
        // both share one field order.
        DybPayInfo info = payInfo("order7");
        info.setGame_return("dyb://pay");
        StringBuilder values = new StringBuilder();
        for (String pair : info.getPayInfoUrl().substring(1).split("&")) {
            values.append(pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals(values.toString(), info.getPayInfoSign());
        values.setLength(0);
        for (String pair : info.getPayInfoUrlForIapH5().substring(1).split("&")) {
            values.append(pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals(values.toString(), info.getPayInfoSignForIapH5());
        // In the IapH5 sign, game_notify, game_return and the callback info sit next to each other
        // in that order.
        assertTrue(info.getPayInfoSignForIapH5().contains("http://game.example/notifydyb://paynslg-cb"));
    }

    @Test
    public void plainH5PageLoadsItsSignedUrlAndAsksForTheResult() throws Exception {
        SdkServer server = server();
        startGame();
        // The page is built straight from a DybPayInfo extra, with no pay call before it.
        Intent intent = new Intent(activity(), H5WebActivity.class);
        intent.putExtra("payInfo", payInfo("order8"));
        intent.putExtra("orderId", "order8");
        H5WebActivity page = Robolectric.buildActivity(H5WebActivity.class, intent).setup().get();
        WebView web = page.findViewById(ResourceUtil.getid("web_view"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SdkHttpTask.H5Host + "?app_id=nslg_app&time="));
        assertTrue(url, url.contains("&game_order_id=order8&") && url.contains("&sign="));

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请确认是否支付完成", shadowOf(confirm).getMessage().toString());
        // Only requests made after the click are searched, so an earlier request for order8 cannot
        // satisfy the wait.
        int before = server.requests().size();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.requests().subList(before, server.requests().size()).stream().anyMatch(r -> r.contains("&order_id=order8&")));

        // The back image finishes the page.
        page.findViewById(ResourceUtil.getid("img_back")).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void paySelectOpensH5WithAliAndWxWays() throws Exception {
        SdkServer server = server();
        startGame();
        Intent intent = new Intent(activity(), H5PaySelectActivity.class);
        intent.putExtra("payInfo", payInfo("order9"));
        ActivityController<H5PaySelectActivity> controller = Robolectric.buildActivity(H5PaySelectActivity.class, intent).setup();
        H5PaySelectActivity select = controller.get();
        // Without the package that onWxPayH5 checks for, it shows the install toast and starts
        // nothing.
        select.onWxPayH5(null);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
        // Once that package is installed, both the wx and ali handlers start H5WebActivity with
        // the pay way kept as "14,15".
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(select.getPackageManager()).installPackage(wechat);
        select.onWxPayH5(null);
        Intent h5 = shadowOf(select).getNextStartedActivity();
        assertEquals(H5WebActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("14,15", ((DybPayInfo) h5.getSerializableExtra("payInfo")).getPayWay());
        select.onAliPayH5(null);
        Intent ali = shadowOf(select).getNextStartedActivity();
        assertEquals("14,15", ((DybPayInfo) ali.getSerializableExtra("payInfo")).getPayWay());
        ActivityController<H5WebActivity> page = Robolectric.buildActivity(H5WebActivity.class, ali).setup();
        // No confirm alert appears when the page is first built.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        WebView web = page.get().findViewById(ResourceUtil.getid("web_view"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepay_id=wx1");
        page.pause().resume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("/query_pay.php?") && r.contains("&order_id=order9&")));

        // Restarting the select activity asks for the payment result, and onDialogCancelH5
        // finishes it.
        controller.pause().stop().restart();
        assertEquals("请确认支付结果", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        select.onDialogCancelH5(null);
        assertTrue(select.isFinishing());
    }

    /** Delivers the browser's return to the running game as Android does; the code IAPWrapper then holds. */
    private static int payReturn(String uri) {
        // -1 is the value left when the delivered intent sets no code, which is how a return on
        // another scheme shows up.
        ReflectionHelpers.setStaticField(IAPWrapper.class, "sLastCode", -1);
        game().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        return IAPWrapper.getLastCode();
    }

    @Test
    public void payReturnReachesTheGameWithItsSignAndStatusChecked() throws Exception {
        SdkServer server = server();
        IABDiyibo iab = loggedInGame();
        server.setPayWay(5);
        pay(iab, "order10", "acc1");
        assertTrue(started().getDataString().contains("&url_scheme=dyb://pay&"));
        String time = "1700000000";
        // The sign is the MD5 of info + amount + order id + status + time + app key. Here that is
        // "支付成功", "6", "order10", "1", "1700000000" and "nslg_app_key" in that order.
        String sign = DybAdUtils.encodeByMD5("支付成功" + "6" + "order10" + "1" + time + "nslg_app_key");
        String paid = "dyb://pay?order_id=order10&order_amount=6&time=" + time + "&sign=" + sign
                + "&status=1&info=" + Uri.encode("支付成功");
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(paid));
        assertEquals(AppActivity.class.getName(), back.resolveActivity(activity().getPackageManager()).getClassName());

        assertEquals(0, payReturn(paid));
        assertSame(iab, IAPWrapper.getLastPlugin());
        // The return also names the plugin that made the payment and posts an ALI_PAY cost
        // feedback for order10.
        waitFor(() -> paidFeedback(server, "order10", AdAction.ALI_PAY));

        String unpaidSign = DybAdUtils.encodeByMD5("未支付" + "6" + "order10" + "0" + time + "nslg_app_key");
        // A correctly signed unpaid return gives code 1. Changing status to 2 without re-signing
        // also gives 1.
        assertEquals(1, payReturn("dyb://pay?order_id=order10&order_amount=6&time=" + time
                + "&sign=" + unpaidSign + "&status=0&info=" + Uri.encode("未支付")));
        assertEquals(1, payReturn(paid.replace("status=1", "status=2")));
        assertEquals(-1, payReturn(paid.replace("dyb://pay", "http://game.example/pay")));
    }

    @Test
    public void alipayAnswersUnpaidUnlessSetPaid() throws Exception {
        SdkServer server = server();
        startGame();
        // Unless PayTask.setPaid(true) is called, startAliPay ends with the payment-failed toast.
        // With it, the success toast and an ALI_PAY cost feedback follow; the flag is reset
        // afterwards.
        DybPayUtils.startAliPay(activity(), "{\"trans_id\":\"T1\"}", 6, "s1", "hero");
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        PayTask.setPaid(true);
        DybPayUtils.startAliPay(activity(), "{\"trans_id\":\"T2\"}", 6, "s1", "hero");
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()) && paidFeedback(server, null, AdAction.ALI_PAY));
        PayTask.setPaid(false);
    }

    /**
     * Matches any MOBILEAPP_COST feedback with the given pay_type. A null orderId accepts any
     * order_number.
     */
    private static boolean paidFeedback(SdkServer server, String orderId, String payType) {
        return server.feedbacks().stream().anyMatch(f -> "MOBILEAPP_COST".equals(f.get("conv_type"))
                && payType.equals(f.get("pay_type")) && (orderId == null || orderId.equals(f.get("order_number"))));
    }
}
