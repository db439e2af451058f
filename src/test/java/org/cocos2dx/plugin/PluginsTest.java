/*
 * Checks each game plugin that PluginWrapper creates, covering crash reporting, analytics, push
 * and two share channels, against the SDK classes on the test classpath, whose static recorders of
 * events, tokens, last requests and codes the asserts read. Each test builds a fresh AppActivity
 * through plugin(), so the plugin gets a live context and the kept controller can drive lifecycle
 * changes afterwards. inFront sets the process importance that ActivityManager reports, which
 * decides the analytics heartbeat and whether pushes are shown, and map builds the Hashtable
 * arguments the plugins take.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.reyun.sdk.ReYunGame;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tech.nslg.AppActivity;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginsTest {
    /**
     * A real PNG from the app's resources, read by a path relative to the project directory, used
     * wherever a share needs a readable image.
     */
    private static final String IMAGE = "src/main/res/mipmap/dyb_ic_back.png";
    /**
     * Set by plugin(), so inFront and the lifecycle calls act on the same activity the plugin was
     * created with.
     */
    private ActivityController<AppActivity> controller;

    /**
     * Builds and sets up a fresh activity before creating the plugin by class name; each call
     * replaces controller, so a test calls it once.
     */
    private Object plugin(Class<?> type) {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return PluginWrapper.initPlugin(type.getName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the app's process in front or behind, as ActivityManager reports it. */
    private void inFront(boolean front) {
        Activity activity = controller.get();
        // Replaces the shadow's process list with a single entry for this package, FOREGROUND when
        // front is true and CACHED otherwise.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Arguments must come as key, value pairs: with an odd count the last key has no value and
     * keysAndValues[i + 1] is out of range.
     */
    private static Hashtable<String, String> map(String... keysAndValues) {
        Hashtable<String, String> map = new Hashtable<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void buglyKeepsTheUserAndNeedsBothDataKeys() throws Exception {
        // Only the first initBugly takes effect; the second call with bugly2 and u2 is ignored, so
        // the app id and user stay bugly1 and u1.
        AnalyticsBugly bugly = (AnalyticsBugly) plugin(AnalyticsBugly.class);
        bugly.initBugly(new JSONObject().put("appID", "bugly1").put("userID", "u1"));
        bugly.initBugly(new JSONObject().put("appID", "bugly2").put("userID", "u2"));
        idle();
        assertEquals("bugly1", CrashReport.getAppId());
        assertEquals("u1", CrashReport.getUserId());
        bugly.setUserInformation(new JSONObject().put("userID", "u3"));
        bugly.setUserSceneTag(7);
        // setUserData needs both Param1 and Param2: the call with only the key stores nothing, and
        // the next stores level as 12, leaving a single entry.
        bugly.setUserData(new JSONObject().put("Param1", "level"));
        bugly.setUserData(new JSONObject().put("Param1", "level").put("Param2", "12"));
        idle();
        assertEquals("u3", CrashReport.getUserId());
        assertEquals(7, CrashReport.getUserSceneTag());
        assertEquals(Collections.singletonMap("level", "12"), CrashReport.getUserData());
    }

    @Test
    public void reyunTracksAndBeatsAgainOnlyAfterBackground() throws Exception {
        AnalyticsReyun reyun = (AnalyticsReyun) plugin(AnalyticsReyun.class);
        List<String> events = ReYunGame.getEvents();
        // As with the crash plugin, the second init is ignored, and every recorded event still
        // carries g1, t1 and c1.
        reyun.initReyun(new JSONObject().put("gameKey", "g1").put("trackKey", "t1").put("channel", "c1"));
        reyun.initReyun(new JSONObject().put("gameKey", "g2").put("trackKey", "t2").put("channel", "c2"));
        reyun.trackRegister("acc1");
        reyun.trackLogin("acc1");
        // Each track call is recorded twice, once by the game interface and once by the tracking
        // interface, and the expected list shows the default zeros and empty fields for values
        // trackPayment does not take.
        reyun.trackPayment("tx1", "alipay", "CNY", 6f);
        // logEvent named pay maps these keys onto a full payment, reading amounts as floats so 3
        // becomes 3.0 and 30 becomes 30.0, and it records the tracking event before the game one,
        // the reverse of trackPayment.
        reyun.logEvent("pay", map("transactionId", "tx2", "paymentType", "wx", "currentType", "CNY", "currencyAmount", "3",
                "virtualCoinAmount", "30", "iapName", "gem", "iapAmount", "1", "level", "5"));
        idle();
        assertEquals(Arrays.asList("init g1 c1", "tracking init t1 c1", "register acc1 0 ", "tracking register acc1",
                "login acc1 0 0 ", "tracking login acc1", "payment tx1 alipay CNY 6.0 0.0  0 0", "tracking payment tx1 alipay CNY 6.0",
                "tracking payment tx2 wx CNY 3.0", "payment tx2 wx CNY 3.0 30.0 gem 1 5"), events);
        assertEquals("unknown", reyun.getIdentifierId());

        events.clear();
        // A stop and restart while the process still reports foreground records nothing; a
        // heartbeat is sent on return only if the process was reported behind when the activity
        // stopped.
        inFront(true);
        controller.pause().stop().restart().start().resume();
        assertTrue(events.isEmpty());
        inFront(false);
        controller.pause().stop();
        inFront(true);
        controller.restart().start().resume();
        assertEquals(Collections.singletonList("heartbeat"), events);
        // Destroying the activity records exit after the heartbeat.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("heartbeat", "exit"), events);
    }

    @Test
    public void xgRegistersOnceDropsPushesInFrontAndReportsClicks() throws Exception {
        PushNotificationXG xg = (PushNotificationXG) plugin(PushNotificationXG.class);
        // The first config registers with AccessId 2100 and yields a token; a later config with
        // another AccessId does not register again, so getAccessId stays 2100.
        xg.configDeveloperInfo(map("AccessId", "2100", "AccessKey", "KEY1"));
        String token = xg.getToken();
        assertNotNull(token);
        xg.configDeveloperInfo(map("AccessId", "2200", "AccessKey", "KEY2"));
        assertEquals(2100, XGPushConfig.getAccessId());
        // Adding an Account binds it and changes the token, while a later, different account is
        // ignored and player1 stays bound.
        xg.configDeveloperInfo(map("AccessId", "2100", "AccessKey", "KEY1", "Account", "player1"));
        assertEquals("player1", XGPushManager.getAccount());
        assertNotEquals(token, xg.getToken());
        xg.configDeveloperInfo(map("AccessId", "2100", "AccessKey", "KEY1", "Account", "player2"));
        assertEquals("player1", XGPushManager.getAccount());

        inFront(true);
        // A push received while the app is in front is not shown; the same push received while
        // behind is shown.
        XGNotifaction inFront = new XGNotifaction("活动", "开始了");
        XGPushManager.receive(inFront);
        assertFalse(inFront.isShown());
        inFront(false);
        XGNotifaction behind = new XGNotifaction("活动", "开始了");
        XGPushManager.receive(behind);
        assertTrue(behind.isShown());

        // A time without a colon is rejected and nothing is queued; HH:mm is accepted, and the
        // queued message's text holds the title, content, date and time.
        xg.addLocalPush(new JSONObject().put("title", "体力").put("content", "已满").put("date", "20261213").put("time", "0830"));
        assertTrue(XGPushManager.getLocalMessages().isEmpty());
        xg.addLocalPush(new JSONObject().put("title", "体力").put("content", "已满").put("date", "20261213").put("time", "08:30"));
        assertEquals("1 体力 已满 20261213 08:30", XGPushManager.getLocalMessages().get(0).toString());
        xg.clearLocalPushes();
        assertTrue(XGPushManager.getLocalMessages().isEmpty());

        // Click reports are static and outlive a single test, so they are cleared first.
        XGPushManager.getClickReports().clear();
        controller.pause();
        // Delivering an intent with CLICKED_TITLE while paused and then resuming reports the
        // activity stopped, then started, then the click with its title.
        controller.newIntent(new Intent(controller.get(), AppActivity.class).putExtra(XGPushManager.CLICKED_TITLE, "活动"));
        controller.resume();
        assertEquals(Arrays.asList("stopped AppActivity", "started AppActivity", "clicked 活动"), XGPushManager.getClickReports());
    }

    @Test
    public void wechatSharesToTheSceneAskedAndMapsPendingStates() throws Exception {
        ShareWechat wechat = (ShareWechat) plugin(ShareWechat.class);
        // configDeveloperInfo registers appKey with WXAPIFactory, and isInstalled then follows
        // whether the package named by WXAPIFactory.WECHAT_PACKAGE is known to the package
        // manager.
        wechat.configDeveloperInfo(map("appKey", "wx_app"));
        assertEquals("wx_app", WXAPIFactory.getRegisteredAppId());
        assertFalse(wechat.isInstalled());
        PackageInfo app = new PackageInfo();
        app.packageName = WXAPIFactory.WECHAT_PACKAGE;
        shadowOf(controller.get().getPackageManager()).installPackage(app);
        assertTrue(wechat.isInstalled());

        // shareType 3 sends an image and shareType 1 a web page, while scene 0 goes to
        // WXSceneSession and 1 to WXSceneTimeline.
        wechat.share(map("shareType", "3", "file", IMAGE, "title", "战报", "description", "", "scene", "0"));
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals("战报", req.message.title);
        wechat.share(map("shareType", "1", "file", IMAGE, "link", "http://game.example", "title", "", "description", "来玩", "scene", "1"));
        req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://game.example", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // An unreadable file shows a toast once the looper runs and sends nothing, so the last
        // request is still the web-page share.
        wechat.share(map("shareType", "3", "file", "target/missing.png", "title", "", "description", "", "scene", "0"));
        idle();
        assertEquals("无法读取分享图片", ShadowToast.getTextOfLatestToast());
        assertSame(req, WXAPIFactory.getLastReq());

        // onNativeResume turns the pending state into a ShareWrapper code, so for a share SUCCESS
        // gives 0 and FAILED gives 1.
        wechat.setCurrentPendingState(ShareWechat.PENDING_STATE_SUCCESS);
        wechat.onNativeResume();
        assertEquals(0, ShareWrapper.getLastCode());
        wechat.setCurrentPendingState(ShareWechat.PENDING_STATE_FAILED);
        wechat.onNativeResume();
        assertEquals(1, ShareWrapper.getLastCode());

        wechat.login();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.getLastReq()).scope);
        // After login the same states map to login codes: SUCCESS with a saved code gives 4 and
        // exposes the code under code, and the canceled state gives 5.
        wechat.saveAuthCode("code1");
        wechat.setCurrentPendingState(ShareWechat.PENDING_STATE_SUCCESS);
        wechat.onNativeResume();
        assertEquals(4, ShareWrapper.getLastCode());
        assertEquals("code1", wechat.getValue("code"));
        wechat.setCurrentPendingState(ShareWechat.PENDING_STATE_CACNCED);
        wechat.onNativeResume();
        assertEquals(5, ShareWrapper.getLastCode());
        // After a result reported directly with -1, another onNativeResume leaves -1 as the last
        // code, so the canceled state consumed by the previous resume is not reported again.
        ShareWrapper.onShareResult(wechat, -1, "");
        wechat.onNativeResume();
        assertEquals(-1, ShareWrapper.getLastCode());
    }

    @Test
    public void weiboSharesWithATokenOrLogsInFirstAndSendsTheKeptShare() throws Exception {
        ShareWeibo weibo = (ShareWeibo) plugin(ShareWeibo.class);
        // With accessToken in the share map, the share is sent at once with that token, and the
        // text and link end up together in one text object.
        weibo.configDeveloperInfo(map("appKey", "wb_app", "redirectUri", "https://game.example/back"));
        weibo.share(map("accessToken", "tok1", "shareType", "3", "file", IMAGE, "text", "来玩", "link", " http://game.example"));
        assertEquals("tok1", WeiboShareSDK.getTokens().get(0));
        assertEquals("来玩 http://game.example", WeiboShareSDK.getSent().get(0).multiMessage.textObject.text);

        // Without a token nothing is sent; the plugin starts the single-sign-on activity for a
        // result and keeps the share for later.
        weibo.share(map("shareType", "3", "file", IMAGE, "text", "再来"));
        assertEquals(1, WeiboShareSDK.getSent().size());
        Intent sso = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(SsoHandler.ACTION_SSO, sso.getAction());
        // Returning a token and uid as the activity result sends the kept share with tok2 and
        // stores both for getValue.
        Intent answer = new Intent().putExtra("access_token", "tok2").putExtra("uid", "9001");
        shadowOf(controller.get()).receiveResult(sso, Activity.RESULT_OK, answer);
        assertEquals(2, WeiboShareSDK.getSent().size());
        assertEquals("tok2", WeiboShareSDK.getTokens().get(1));
        assertEquals("再来", WeiboShareSDK.getSent().get(1).multiMessage.textObject.text);
        assertEquals("9001", weibo.getValue("userId"));
        assertEquals("tok2", weibo.getValue("accessToken"));
    }
}
