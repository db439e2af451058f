package com.tech.nslg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.SdkServer;

/** Runs the app's server stand-in and its main looper for the tests. */
public class TestSupport {
    public static final String APP_ID = "nslg_app";
    private static SdkServer server;

    /** The stand-in of the SDK's web server, started once per test JVM, as the start does. */
    public static SdkServer server() throws Exception {
        if (server == null) {
            server = SdkServer.startForApp(APP_ID, "nslg_app_key", "nslg_ad_key");
        }
        return server;
    }

    /** Runs the main looper until the condition holds, as the app's requests answer. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Lets the next SDK call through DybSdkMatrix's two-second request interval. */
    public static void allowNextRequest() {
        ReflectionHelpers.setStaticField(DybSdkMatrix.class, "time_last", 0L);
    }
}
