/*
 * Checks SDK utility rules inside a running game, with each test first launching the app and the
 * SDK plugin through TestSupport.startGame. The tests cover DataUtil's saved-account list and its
 * persistence, how ParseUtil turns server answers into error texts, codes and toasts, the request
 * signature from SdkUtil, and that SdkUtil refuses to keep bytes that are not an image.
 */
package com.dorrivan.gamecenter.sdk.utils;

import static com.tech.nslg.TestSupport.startGame;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Test
    public void savedAccountsAreNewestFirstAndAtMostFive() throws Exception {
        startGame();
        DataUtil.init();
        DataUtil.saveUserData("alpha1", "p1", true);
        DataUtil.saveUserData("bravo2", "p2", true);
        DataUtil.saveUserData("charlie3", "p3", false);
        assertEquals("charlie3", DataUtil.getUserName(0));
        // charlie3 was saved with false as the third argument, and its password reads back as the
        // mask xxxx instead of p3, so that flag decides whether the real password is kept.
        assertEquals("xxxx", DataUtil.getUserPwd(0));
        assertEquals("alpha1", DataUtil.getUserName(2));
        // Saving a name already in the list moves it to the front and replaces its password
        // instead of adding a duplicate, so the count stays at three.
        DataUtil.saveUserData("alpha1", "p1new", true);
        assertEquals(3, DataUtil.getAllUserNumber());
        assertEquals("alpha1", DataUtil.getUserName(0));
        assertEquals("p1new", DataUtil.getUserPwd(0));
        // Three more saves push the list past five and the oldest entry falls off the end, leaving
        // foxtrot6, echo5, delta4, alpha1 and charlie3, so bravo2 is gone and charlie3 sits last
        // at index 4.
        for (String name : new String[]{"delta4", "echo5", "foxtrot6"}) {
            DataUtil.saveUserData(name, "p", true);
        }
        assertEquals(5, DataUtil.getAllUserNumber());
        assertEquals("charlie3", DataUtil.getUserName(4));
        DataUtil.removeUserData(0);
        assertEquals("echo5", DataUtil.getUserName(0));

        // Destroying and re-initialising DataUtil shows the removal was persisted and not only
        // held in memory, because the four remaining entries come back in the same order.
        DataUtil.destroy();
        DataUtil.init();
        assertEquals(4, DataUtil.getAllUserNumber());
        assertEquals("echo5", DataUtil.getUserName(0));
        assertEquals("charlie3", DataUtil.getUserName(3));
    }

    @Test
    public void serverErrorCodesBecomeTheirTexts() throws Exception {
        startGame();
        // A status of 0 fails, and the info code is mapped to a fixed text that is both kept for
        // getResponseError and shown as a toast.
        assertFalse(ParseUtil.isResponseSuccend("{\"status\":0,\"info\":\"USER_PASS_ERROR\"}"));
        assertEquals("密码错误", ParseUtil.getResponseError());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // An info code with no mapping still fails, and its text is a fixed prefix followed by the
        // raw code.
        assertFalse(ParseUtil.isResponseSuccend("{\"status\":0,\"info\":\"NEW_CODE\"}"));
        assertEquals("请求未知错误NEW_CODE", ParseUtil.getResponseError());
        // A body that is not JSON fails with its own fixed toast instead of throwing, and status 1
        // is the success case.
        assertFalse(ParseUtil.isResponseSuccend("<html>"));
        assertEquals("网络请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(ParseUtil.isResponseSuccend("{\"status\":1}"));

        // The pay check reads more fields: for PAY_WAY_CLOSE the error text comes from
        // close_reason and the code from errocode, while an answer without errocode gives code 0.
        assertFalse(ParseUtil.isPayResponseSuccend("{\"status\":0,\"info\":\"PAY_WAY_CLOSE\",\"close_reason\":\"维护中\",\"errocode\":7}"));
        assertEquals("维护中", ParseUtil.getResponseError());
        assertEquals(7, ParseUtil.getResponseCode());
        assertFalse(ParseUtil.isPayResponseSuccend("{\"status\":0,\"info\":\"GAME_ORDER_ORDER_ALREADY\"}"));
        assertEquals("订单已存在", ParseUtil.getResponseError());
        assertEquals(0, ParseUtil.getResponseCode());

        // The pay-way check looks only at info: SUCCESS passes, and any other code fails with the
        // raw code itself toasted instead of a mapped text.
        assertTrue(ParseUtil.isCheckPayWayResponseSucced("{\"info\":\"SUCCESS\"}"));
        assertFalse(ParseUtil.isCheckPayWayResponseSucced("{\"info\":\"SIGN_ERROR\"}"));
        assertEquals("SIGN_ERROR", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signIsMd5OfAppIdTimeValuesAndAppKey() throws Exception {
        startGame();
        // The expected sign is built independently by concatenating the app id, the time, the
        // joined values and the app key given to the server in TestSupport, then hashing with MD5
        // and writing it as 32 lowercase hex digits, zero-padded by %032x.
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest("nslg_app1700000000player01pass123nslg_app_key".getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), SdkUtil.getSignInfo("1700000000", "player01pass123"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onlyAnImageIsSavedAsTheExitPicture() throws Exception {
        startGame();
        // HTML bytes under a .png name are rejected: the call returns false and leaves no file at
        // the resolved path, so bytes that are not an image are never kept as the exit picture.
        assertFalse(SdkUtil.saveDataToFile("<html>not found</html>".getBytes(StandardCharsets.UTF_8), "broken.png"));
        assertFalse(new File(SdkUtil.getFullFilePath("broken.png")).exists());
    }
}
