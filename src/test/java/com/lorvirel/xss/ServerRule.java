package com.lorvirel.xss;

import android.os.Looper;

import com.lorvirel.xss.config.AppConfig;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import server.ApiServer;

/** Starts the server stand-in and points the app's requests at it; waits for replies on the main looper. */
public class ServerRule extends ExternalResource {

    public ApiServer server;

    @Override
    protected void before() {
        server = ApiServer.start();
        AppConfig.serverHost = server.baseUrl();
    }

    @Override
    protected void after() {
        server.stop();
        // Cleared so nothing after this rule keeps the address of the stopped server.
        AppConfig.serverHost = "";
    }

    /** Runs the main looper until the condition holds (replies arrive from a worker thread). */
    public static void await(BooleanSupplier condition) {
        // Gives up after ten seconds of wall-clock time. The condition is checked after each idle,
        // so one that already holds returns after a single pass.
        long end = System.currentTimeMillis() + 10000;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }
}
