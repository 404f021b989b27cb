/*
 * Runs the sign-in flow outside the normal test run and prints what it produces. main sets
 * Robolectric system properties, runs start through JUnitCore, prints each failure's trace, and
 * exits 0 on success or 1 otherwise. start points AppConfig at a freshly started ApiServer and
 * hands WXEntryActivity a SendAuth reply. It then waits on the main looper for AppConfig.userInfo,
 * opens MainActivity, and prints every visible non-empty text in its view tree.
 */
package com.lorvirel.xss;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.view.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wlj.wukong.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/**
 * Starts the app in its host, Robolectric, on the server stand-in: signs in with the reply WeChat would
 * send, then prints the user and what the screen shows. Not a test: run it with mvn -q test-compile
 * exec:java (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // homeSdk is true only when the first argument is exactly "sdk". It travels as a system
        // property because JUnitCore creates the test instance itself, and start reads it back
        // with Boolean.getBoolean.
        System.setProperty("homeSdk", String.valueOf(args.length > 0 && args[0].equals("sdk")));
        Result result = JUnitCore.runClasses(StartExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        ApiServer server = ApiServer.start();
        AppConfig.serverHost = server.baseUrl();
        AppConfig.homeSdk = Boolean.getBoolean("homeSdk");
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.code = "example-code";
        reply.state = "wkck240607_login";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(reply);
        ServerRule.await(() -> AppConfig.userInfo != null);
        System.out.println("Signed in: " + AppConfig.isLogin + ", user: " + AppConfig.userInfo);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 0 being current means MainActivity has finished its first setup pass; the texts are
        // read only after that.
        ServerRule.await(() -> activity.getCurrentTab() == 0);
        // The half-second sleep lets worker-thread replies arrive, then await with an always-true
        // condition idles the main looper once so their callbacks run before the texts are
        // collected.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ServerRule.await(() -> true);
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("MainActivity shows: " + String.join(" | ", texts));
        server.stop();
    }

    /**
     * Depth-first walk that skips a hidden view together with its whole subtree, so texts come out
     * in layout order and only from visible views.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
