/*
 * Shared fixture for home-tab tests on MainActivity. The ServerRule supplies the ApiServer,
 * resetState clears the static AppConfig and HomeFragment fields before each test, and closeTab
 * tears the activity down afterwards. signIn, noPopups and finishTrials need no activity, so they
 * can shape the token and server state before open builds MainActivity and waits for tab 0. The
 * other helpers drive the main looper, wait on conditions through ServerRule.await, find views,
 * dialogs and started screens, register a launchable game package, and send plain HTTP requests to
 * the server.
 */
package com.lorvirel.xss.view.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvirel.xss.ServerRule;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** The home tab on MainActivity, against the server stand-in. */
abstract class HomeTestBase {
    /**
     * One package name is used for the installed PackageInfo, its launcher component and the
     * PACKAGE_ADDED broadcast URI, so all three agree.
     */
    static final String GAME = "com.example.game";

    /**
     * resetState copies this rule's server into the server field before any test body runs.
     */
    @Rule
    public ServerRule rule = new ServerRule();
    ApiServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * These fields are static, so values left by an earlier test would otherwise carry into the
     * next one.
     */
    @Before
    public void resetState() {
        server = rule.server;
        AppConfig.isLogin = false;
        AppConfig.userInfo = null;
        AppConfig.dialogShowing = false;
        AppConfig.redRainShowing = false;
        AppConfig.openTaskId = -1;
        AppConfig.downloadTicket = "";
        HomeFragment.installedPackage = "";
        HomeFragment.trialTicket = "";
        HomeFragment.foregroundStart = 0;
        HomeFragment.totalForegroundTime = 0;
    }

    @After
    public void closeTab() {
        // controller stays null when a test never calls open; the pause, stop and destroy chain
        // runs the activity's teardown callbacks in lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
        AppConfig.isLogin = false;
    }

    /**
     * Only writes the token "tk1" under PreferenceStore.TOKEN and sets AppConfig.isLogin; it makes
     * no server call.
     */
    void signIn() {
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString(PreferenceStore.TOKEN, "tk1");
        AppConfig.isLogin = true;
    }

    /** No registration packet and already signed in today; the rain waits for its next round. */
    void noPopups() throws Exception {
        server.user().put("has_reg_reward", 0L);
        server.user().put("sign_in_status", 1L);
        // The rain is closed through the same HTTP endpoint the app uses, with the form body
        // close=1.
        call("POST", "/api/v2/reward/rain", "close=1");
    }

    /** Completes trial tasks on the server, in the order the home tab offers them. */
    void finishTrials(boolean video27, String... installIds) throws Exception {
        // Tasks 6, 11 and 13 are posted with the literal ticket t and no click step before them.
        for (String id : new String[]{"6", "11", "13"}) call("POST", "/api/v2/videodown/index", "id=" + id + "&ticket=t");
        if (video27) {
            // Task 27 first needs a ticket from the click endpoint, and the server clock is moved
            // 30 seconds before that ticket is redeemed.
            String ticket = field(call("GET", "/api/v2/videodown2/click?id=27", null), "ticket");
            server.advanceClock(30);
            call("POST", "/api/v2/videodown2/index", "id=27&ticket=" + ticket);
        }
        for (String id : installIds) {
            String ticket = field(call("GET", "/api/v3/videodown3/start?id=" + id, null), "ticket");
            // The t parameter is the text "6000000" followed by the user's uuid; for example, uuid
            // 42 gives t=600000042.
            call("POST", "/api/v3/videodown3/index?id=" + id + "&ticket=" + ticket + "&t=6000000" + server.user().get("uuid"), null);
        }
    }

    void open() {
        // setup() takes the activity through create, start, resume and visible; replies to the
        // requests it sends arrive later, hence the wait for tab 0.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        until("the home tab", () -> activity.getCurrentTab() == 0);
    }

    void idle() {
        // Runs only the tasks that are due now, without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void pass(long seconds) {
        // Moves the paused looper clock forward, so delayed posts due within the span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the HTTP replies in until cond holds. */
    void until(String what, BooleanSupplier cond) {
        try {
            ServerRule.await(cond);
        } catch (AssertionError e) {
            // The new error names what was awaited; the original AssertionError is not chained as
            // its cause.
            throw new AssertionError("waited in vain for: " + what);
        }
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has the id.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** The latest dialog, once it shows the view with the id. */
    Dialog dialogWith(int id) {
        // The dialog must be showing and the view with the id must be shown, not merely present in
        // its layout.
        until("a dialog with view " + id, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null && d.findViewById(id).isShown();
        });
        // Read again after the wait, so if a newer dialog appeared in between, that one is
        // returned.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return String.valueOf(((TextView) d.findViewById(id)).getText());
    }

    /** The next screen started, skipping those of the ad layer. */
    Intent started(Class<?> cls) {
        until(cls.getSimpleName() + " started", () -> {
            Intent i;
            // Peeking leaves a matching intent in the queue for the final getNextStartedActivity,
            // while each non-matching one is consumed. For example, with a queue of [ad screen,
            // DetailActivity], the first pass drops the ad screen and the second returns true.
            while ((i = shadowOf(activity).peekNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return true;
                shadowOf(activity).getNextStartedActivity();
            }
            return false;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The user clicks the playing reward video. */
    void clickAd() {
        until("a reward video", () -> activity.getWindow().getDecorView().findViewWithTag(com.bytedance.sdk.openadsdk.TTRewardVideoAd.VIEW_TAG) != null);
        // The view is looked up again after the wait and clicked directly, without any touch
        // events.
        activity.getWindow().getDecorView().findViewWithTag(com.bytedance.sdk.openadsdk.TTRewardVideoAd.VIEW_TAG).performClick();
    }

    /** GAME gets installed, and can be launched. */
    void installGame() {
        // Registers GAME as an installed package with a label in the shadow package manager.
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(activity.getPackageManager()).installPackage(info);
        // A MAIN/LAUNCHER filter on GAME.Main lets a launch-intent lookup for GAME resolve to this
        // component.
        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            // addIntentFilterForActivity declares a checked exception, so it is rethrown unchecked
            // here.
            throw new RuntimeException(e);
        }
    }

    void broadcastInstall() {
        // The package: data URI names the added package; idle then delivers the broadcast to
        // registered receivers.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        idle();
    }

    /** A request straight to the server stand-in; returns the reply text. */
    String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            // setDoOutput is set only when there is a body to write; without a body the request
            // carries no content.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws from getInputStream on an error status, so a refused request
        // fails the test rather than returning its text.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toString(StandardCharsets.UTF_8);
        }
    }

    static String field(String json, String key) {
        // The offset skips the key's two quotes, the colon and the value's opening quote. For
        // example, key ticket (6 chars) skips 6 + 4 = 10 chars. The value ends at the next quote,
        // so this reads only string-valued fields.
        int i = json.indexOf("\"" + key + "\":\"") + key.length() + 4;
        return json.substring(i, json.indexOf('"', i));
    }

    long points() {
        // Read through Number so the value works whether the server holds an Integer or a Long.
        return ((Number) server.user().get("point")).longValue();
    }
}
