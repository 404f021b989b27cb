/*
 * Tests the friend-help red envelope screen against ServerRule's server, with a stored token for
 * signing in. The screen gets its replies on worker threads, so the waitFor and idleFor helpers
 * advance the main looper's clock in small steps until replies, frames and countdowns have run.
 * seed rewrites the server's seed file for one setting and resets the server, letting a test
 * change the round's length, the help step or the share list. Tests go through starting a round,
 * the countdown to failure, help by video, log paging, tab switching, inviting, a full round, a
 * failed page and a server that is down.
 */
package com.lorvirel.xss.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lorvirel.xss.ServerRule;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.view.dialog.ShareDialog;
import com.wlj.wukong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ApiServer;
import server.Json;

/**
 * The friend-help red envelope screen on the server stand-in, signed in. The home tab's baiyuan
 * entry joins at merge; until then the screen is started directly.
 */
@RunWith(RobolectricTestRunner.class)
public class XianJinHongBaoActivityTest {
    /**
     * Tests reach the server through rule.server, to reset it, move its clock, stop it or replace
     * it.
     */
    @Rule
    public final ServerRule rule = new ServerRule();
    /**
     * Set by open, or directly by a test, so tearDown and refresh can drive the lifecycle.
     */
    private ActivityController<XianJinHongBaoActivity> controller;
    private XianJinHongBaoActivity activity;

    @Before
    public void setUp() {
        signIn(true);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // One test pauses the choreographer and another sets a seed file; both are undone here, so
        // later tests see the defaults.
        ShadowChoreographer.setPaused(false);
        System.clearProperty("apiserver.seed");
    }

    private static void signIn(boolean in) {
        // The token is what the app sends to the server, so switching it mid-test changes how the
        // server answers.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString(PreferenceStore.TOKEN, in ? "t" : "");
    }

    /**
     * Runs the main looper until the worker-thread replies have brought the condition about. The
     * clock moves 1 ms a turn, so frames (and with them the replies queued behind a layout) run.
     */
    private static void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock limit of 30 s, apart from the looper's clock, which moves 1 ms per turn.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            if (condition.getAsBoolean()) return;
            // fail throws, which ends the loop with the name of what was awaited.
            if (System.currentTimeMillis() > end) fail("waited for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked, so callers need not declare InterruptedException.
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the given seconds pass on the clock, in steps, so animation frames run as they come. */
    private static void idleFor(int seconds) {
        // Ten steps of 100 ms per second: idleFor(6) runs 60 steps.
        for (int i = 0; i < seconds * 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The seed file with one help setting ("help.x") or one list replaced. */
    @SuppressWarnings("unchecked")
    private void seed(String key, Object value) throws Exception {
        // The path is relative to the working directory of the test run.
        Map<String, Object> s = (Map<String, Object>) Json.parse(new String(
                Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        // A key such as help.step sets step inside the help object; any other key, such as
        // help_tx, replaces that top-level entry.
        if (key.startsWith("help.")) ((Map<String, Object>) s.get("help")).put(key.substring(5), value);
        else s.put(key, value);
        // A temporary copy is written, so the seed file itself is never changed.
        File f = File.createTempFile("seed", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), Json.write(s).getBytes(StandardCharsets.UTF_8));
        System.setProperty("apiserver.seed", f.getPath());
        // The reset comes after the property is set, so the server takes up the new seed.
        rule.server.reset();
    }

    private ListView logs() {
        return activity.findViewById(R.id.listview);
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so waits only see a dialog that is showing.
        return d != null && d.isShowing() ? d : null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen: the state, the first log page and the share list arrive. */
    private void open() {
        controller = Robolectric.buildActivity(XianJinHongBaoActivity.class).setup();
        activity = controller.get();
        // The first page of help logs fills the adapter to 16 entries.
        waitFor("the first log page", () -> logs().getAdapter().getCount() == 16);
    }

    /** Opens the screen on a new round and takes the "get" dialog, as the user does: the bar fills in 5 s. */
    private void openRunning() {
        open();
        waitFor("the get dialog", () -> dialog() != null && dialog().findViewById(R.id.zhuli_hongbao) != null);
        Dialog get = dialog();
        // The get dialog offers 80.0 of the 100 target.
        assertEquals("80.0", text(get, R.id.jine));
        get.findViewById(R.id.btn).performClick();
        assertFalse(get.isShowing());
        // Lets 6 s pass for the 5 s fill, so the final values are in place.
        idleFor(6);
        assertEquals("80.0", text(R.id.jine));
        // The gap shown is 100 − 80 = 20.0.
        assertEquals("20.0", text(R.id.jindu_jine));
    }

    /** Back on the screen: it asks for the state again. */
    private void refresh() {
        // Pausing and resuming runs onResume again, which asks the server for the state.
        controller.pause().resume();
    }

    private void helpByVideo() {
        activity.findViewById(R.id.shiping).performClick();
        View decor = activity.getWindow().getDecorView();
        // The reward video counts as shown once a view with its tag joins the window's decor.
        waitFor("the video", () -> decor.findViewWithTag(TTRewardVideoAd.VIEW_TAG) != null);
        // Lets 3 s pass so the video can end and the help after it is sent.
        idleFor(3);
    }

    private void scrollLogsToBottom() {
        ListView logs = logs();
        // Selects the last row and lays it out, so the list really is at its bottom.
        logs.setSelection(logs.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(logs.getCount() - 1, logs.getLastVisiblePosition());
        // Robolectric doesn't scroll by itself, so the listener is called with the idle state, as
        // a real scroll would end.
        shadowOf(logs).getOnScrollListener().onScrollStateChanged(logs, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private int secondsLeft() {
        // Reads the countdown, such as 9分58秒, as 9 × 60 + 58 = 598 seconds. The failing message
        // shows the text when its form differs.
        Matcher m = Pattern.compile("(\\d+)分(\\d+)秒后现金失效").matcher(text(R.id.tip));
        assertTrue(text(R.id.tip), m.matches());
        return Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
    }

    @Test
    public void newRoundThenStateAndCountdownUntilTheRoundFails() throws Exception {
        // Each round lasts 600 s.
        seed("help.seconds", 600);
        openRunning();
        refresh();
        waitFor("the countdown", () -> text(R.id.tip).endsWith("后现金失效"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shiping).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shiping_mingtian).getVisibility());
        int left = secondsLeft();
        // The lower bound leaves room for the seconds openRunning let pass.
        assertTrue(String.valueOf(left), left > 500 && left <= 601);
        idleFor(5);
        // Five seconds on the clock lower the countdown by exactly 5.
        assertEquals(left - 5, secondsLeft());

        // The server's round is over first; the screen's own countdown then runs out, and it asks
        // again and learns that the round failed.
        rule.server.advanceClock(600);
        idleFor(left); // the countdown ends and the screen asks again: the round has failed
        waitFor("the result", () -> dialog() != null && dialog().findViewById(R.id.msg) != null);
        Dialog result = dialog();
        // The message says help timed out and the cash has expired, and the button offers to start
        // the help again.
        assertEquals("助力超时，现金已失效，重新开始吧", text(result, R.id.msg));
        assertEquals("重新助力", text(result, R.id.btn));
        assertEquals(R.drawable.hongbao_dialog_fail,
                shadowOf(((ImageView) result.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());

        result.findViewById(R.id.btn).performClick();
        assertFalse(result.isShowing());
        waitFor("a new round", () -> dialog() != null && dialog().findViewById(R.id.zhuli_hongbao) != null);
        // The new round's get dialog carries rows in its share list.
        assertTrue(((ListView) dialog().findViewById(R.id.listview)).getAdapter().getCount() > 0);
    }

    @Test
    public void newRoundFillsTheBarThenHelpByVideoRaisesIt() {
        // Paused frames advance only with idleFor, so the test can see the count-up halfway.
        ShadowChoreographer.setPaused(true); // animation frames follow the clock
        open();
        waitFor("the get dialog", () -> dialog() != null && dialog().findViewById(R.id.zhuli_hongbao) != null);
        View bar = activity.findViewById(R.id.jindu);
        // The progress bar has no width until the round is taken.
        assertEquals(0, bar.getLayoutParams().width);
        dialog().findViewById(R.id.btn).performClick();
        idleFor(2);
        float shown = Float.parseFloat(text(R.id.jine));
        // Two seconds into the 5 s fill, the amount is somewhere between 0 and 80.
        assertTrue(String.valueOf(shown), shown > 0 && shown < 80);
        idleFor(4);
        assertEquals("80.0", text(R.id.jine));
        // The full bar is 280 dp in pixels: at 160 dpi, 280 px; at 320 dpi, 560 px. It is filled
        // to 80%, within 2 px.
        int full = activity.getResources().getDisplayMetrics().densityDpi * 280 / 160;
        assertEquals(full * 80 / 100, bar.getLayoutParams().width, 2);

        helpByVideo();
        waitFor("the state after the help", () -> text(R.id.tip).endsWith("后现金失效"));
        idleFor(2); // one second's wait, then a part of the 2 s count-up
        shown = Float.parseFloat(text(R.id.jine));
        // The help is mid count-up: above 80 and below 88.5.
        assertTrue(String.valueOf(shown), shown > 80 && shown < 88.5);
        idleFor(2);
        assertEquals("88.5", text(R.id.jine));
        // One help adds 8.50, so the amount is 80 + 8.5 = 88.5 and the gap is 100 − 88.5 = 11.5.
        // The bar is filled to 88.5%, or full × 885 / 1000.
        assertEquals("11.5", text(R.id.jindu_jine));
        assertEquals(full * 885 / 1000, bar.getLayoutParams().width, 2);
    }

    @Test
    public void helpLogPagesOnScrollAndTabsSwitch() {
        openRunning();
        ListView logs = logs();
        TextView footer = logs.findViewById(R.id.item_bottom);
        // The footer reads loading while more pages may follow.
        assertEquals("加载中...", footer.getText().toString());
        View row = logs.getAdapter().getView(0, null, logs);
        // Rows show what the helper gave, with the helper's name below.
        assertEquals("帮你助力了 8.50元", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("好友A", ((TextView) row.findViewById(R.id.jiangli)).getText().toString());

        scrollLogsToBottom();
        // Page 2 adds 5 entries, from 16 to 21. The footer then says there is no more data, and
        // the letters continue, so row 19 is friend T.
        waitFor("page 2", () -> logs.getAdapter().getCount() == 21);
        assertEquals("已无更多数据", footer.getText().toString());
        row = logs.getAdapter().getView(19, null, logs);
        assertEquals("好友T", ((TextView) row.findViewById(R.id.jiangli)).getText().toString());

        ListView shares = activity.findViewById(R.id.sdlistview);
        // The two tabs swap which list is visible; the logs stay loaded behind the share tab.
        activity.findViewById(R.id.shaidan).performClick();
        assertEquals(View.GONE, logs.getVisibility());
        assertEquals(View.VISIBLE, shares.getVisibility());
        row = shares.getAdapter().getView(3, null, shares);
        // Share rows show a masked user name and the amount withdrawn.
        assertEquals("用户5***2 成功提现100元", ((TextView) row.findViewById(R.id.desc)).getText().toString());
        activity.findViewById(R.id.zhuli).performClick();
        assertEquals(View.VISIBLE, logs.getVisibility());
        assertEquals(View.GONE, shares.getVisibility());
    }

    @Test
    public void inviteOpensTheShareDialog() {
        openRunning();
        activity.findViewById(R.id.yaoqing).performClick();
        // The share screen starts only after a reply. peek leaves the intent queued for the get
        // below.
        waitFor("the share screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareDialog.class.getName(), started.getComponent().getClassName());
        // The share screen gets zhuli as the string 1.
        assertEquals("1", started.getStringExtra("zhuli"));
    }

    @Test
    public void fullRoundShowsSuccessAndLeadsToWithdrawal() throws Exception {
        // A step of 100 lets one help fill the whole round.
        seed("help.step", 100.0);
        openRunning();
        helpByVideo();
        waitFor("the result", () -> dialog() != null && dialog().findViewById(R.id.msg) != null);
        Dialog result = dialog();
        // The dialog says the cash has arrived and points to withdrawal. The video button gives
        // way to the come-back-tomorrow view.
        assertEquals("恭喜，现金已到账，去提现吧", text(result, R.id.msg));
        assertEquals("去提现", text(result, R.id.btn));
        assertEquals(View.GONE, activity.findViewById(R.id.shiping).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shiping_mingtian).getVisibility());

        result.findViewById(R.id.btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TiXianActivity.class.getName(), started.getComponent().getClassName());
        // An OK result from the withdrawal screen closes this screen too.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLogPageShowsItAndTheSamePageIsAskedAgain() {
        openRunning();
        signIn(false); // the session ends: the server answers with a failure
        scrollLogsToBottom();
        TextView footer = logs().findViewById(R.id.item_bottom);
        // The footer says the load failed, the toast asks to log in, and no entries are added.
        waitFor("the failure", () -> "加载失败".equals(footer.getText().toString()));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(16, logs().getAdapter().getCount());

        signIn(true);
        scrollLogsToBottom();
        // Signing in and scrolling again asks for page 2 once more. Row 15 is friend P, so no page
        // was skipped.
        waitFor("page 2", () -> logs().getAdapter().getCount() == 21);
        assertEquals("好友P", ((TextView) logs().getAdapter().getView(15, null, logs()).findViewById(R.id.jiangli)).getText().toString());
    }

    @Test
    public void serverDownAtOpenHidesLoadingAndALaterVisitLoads() {
        // With the server stopped before the screen opens, its first requests fail. The loading
        // dialog must still hide.
        rule.server.stop();
        controller = Robolectric.buildActivity(XianJinHongBaoActivity.class).setup();
        activity = controller.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the loading to hide", () -> !loading.isShowing());

        rule.server = ApiServer.start();
        // The new server has a new address, which the app is pointed at here.
        AppConfig.serverHost = rule.server.baseUrl();
        refresh();
        waitFor("the get dialog", () -> dialog() != null && dialog().findViewById(R.id.zhuli_hongbao) != null);
    }

    @Test
    public void emptyShareListShowsNoRows() throws Exception {
        // An empty share list for both the get dialog and the share tab.
        seed("help_tx", new ArrayList<Object>());
        open();
        waitFor("the get dialog", () -> dialog() != null && dialog().findViewById(R.id.listview) != null);
        ListView inDialog = dialog().findViewById(R.id.listview);
        ListView shares = activity.findViewById(R.id.sdlistview);
        idleFor(1); // the marquees tick
        assertEquals(0, inDialog.getAdapter().getCount());
        assertEquals(0, shares.getAdapter().getCount());
        activity.findViewById(R.id.shaidan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching to the share tab lays out no row views either.
        assertEquals(0, shares.getChildCount());
    }
}
