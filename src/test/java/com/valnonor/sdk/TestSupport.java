/*
 * Helpers for the SDK's Robolectric tests: a started server with the SDK's statics set for
 * player1, and a way to wait for answers that HttpClient posts to the main looper.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

public final class TestSupport {

    /** Starts the server stand-in, points the JVM's HTTP proxy at it and logs player1 in. */
    public static SdkServer startServerAndLogin() throws IOException {
        SdkServer server = new SdkServer();
        // HttpURLConnection honours these properties for http URLs, so the SDK's requests reach
        // the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ValnonorSDKAppService.appId = "1001";
        ValnonorSDKAppService.gameId = "2001";
        ValnonorSDKAppService.cpsId = "3001";
        ValnonorSDKAppService.userInfo = new ValnonorSDKAppService.UserInfo();
        ValnonorSDKAppService.userInfo.username = "player1";
        ValnonorSDKAppService.deviceInfo = new ValnonorSDKAppService.DeviceInfo();
        // Reset every time because these statics outlive a test, as isLandscape does after
        // openShowsThePayWaysForTheMoney.
        ValnonorSDKAppService.isLandscape = false;
        ValnonorSDKAppService.useCloudMessage = false;
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms, idling queued callbacks, until the condition holds or 10 s pass; the
        // assert then fails on a timeout.
        for (long deadline = System.currentTimeMillis() + 10_000; !condition.getAsBoolean() && System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
