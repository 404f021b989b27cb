package com.lorvirel.xss.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AppActivity;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lorvirel.xss.ServerRule;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.view.MainActivity;
import com.lorvirel.xss.view.WxLoginActivity;
import com.lorvirel.xss.view.custom.CircularProgressView;
import com.lorvirel.xss.view.dialog.DeiFenDialog;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** The video tab (main tab 1): the mini-video page and the short-video page with its coin ring. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    @Rule
    public final ServerRule rule = new ServerRule();
    private ApiServer server;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private MainActivity main;
    private SVideoSdkFragment svideo;

    @Before
    public void setUp() {
        server = rule.server;
        AppConfig.contentOpened = false;
        // jinbi.wav: a quarter-second sound for the host's media player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        // Animation frames (the ring) run only as the clock moves, not all at once on idle.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        idle();
    }

    private void signIn() {
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString(PreferenceStore.TOKEN, "t");
        idle();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> seed(String key) {
        return (Map<String, Object>) server.seed().get(key);
    }

    /** Runs the main looper 20 ms on (frames included: a layout pass holds back other messages). */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main looper until cond holds (worker-thread replies and the 500 ms watcher). */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met");
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        controllers.add(controller);
        return controller.setup().get();
    }

    /** The main screen on the video tab, showing the given page (0 short video, 1 mini video). */
    private Fragment openVideoTab(int page) {
        main = start(Robolectric.buildActivity(MainActivity.class));
        MainActivity.switchSubTab(page);
        idle();
        assertEquals(1, main.getCurrentTab());
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private CpuAdView contentView() {
        ViewGroup box = main.findViewById(R.id.baidu_content);
        return box.getChildCount() == 0 ? null : (CpuAdView) box.getChildAt(0);
    }

    /** Opens the first article of the short-video feed and lets the watcher put the ring on its page. */
    private Activity openLandingPage() throws InterruptedException {
        svideo = (SVideoSdkFragment) openVideoTab(0);
        waitFor(() -> contentView() != null && !contentView().getItems().isEmpty());
        ViewGroup rows = (ViewGroup) ((ViewGroup) contentView().getChildAt(0)).getChildAt(0);
        rows.getChildAt(0).performClick();
        assertTrue(AppConfig.contentOpened);
        Intent lp = shadowOf(main).getNextStartedActivity();
        Activity page = start(Robolectric.buildActivity(AppActivity.class, lp));
        waitFor(() -> page.findViewById(R.id.cpv) != null);
        return page;
    }

    /** Moves the clock by the ring's 30 s, a second at a time (a frame each). */
    private static void turnRing() {
        for (int i = 0; i < 31; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private long point() {
        return ((Number) server.user().get("point")).longValue();
    }

    @Test
    public void miniPageShowsTheBaiduFeedTheServerPicks() throws InterruptedException {
        Fragment page = openVideoTab(1);
        assertTrue(page instanceof VideoFragment);
        ViewGroup feed = main.findViewById(R.id.feed_content);
        waitFor(() -> feed.getChildCount() == 1 && feed.getChildAt(0) instanceof CpuAdView);
        waitFor(() -> ((CpuAdView) feed.getChildAt(0)).getItems().size() == CpuAdView.PAGE_SIZE);

        main.findViewById(R.id.dsp).performClick();
        idle();
        assertEquals(1, main.getCurrentTab());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SVideoSdkFragment);
    }

    @Test
    public void miniPageShowsTheDrawFeedOtherwise() throws InterruptedException {
        seed("mini_conf").put("pid", 2L);
        Fragment page = openVideoTab(1);
        waitFor(() -> page.getChildFragmentManager().findFragmentById(R.id.feed_content) != null);
        View draw = page.getChildFragmentManager().findFragmentById(R.id.feed_content).getView();
        assertTrue(String.valueOf(((TextView) draw).getText()).contains("频道类型2"));
    }

    @Test
    public void miniPageReportsWatchTime() throws InterruptedException {
        openVideoTab(1);
        waitFor(() -> server.seen("mini_start") == 1);
        controllers.get(0).pause();
        waitFor(() -> server.seen("mini_end") == 1);
        controllers.get(0).resume();
        waitFor(() -> server.seen("mini_start") == 2);
    }

    @Test
    public void shortPageShowsTheBaiduContentFeed() throws InterruptedException {
        openVideoTab(0);
        waitFor(() -> contentView() != null && contentView().getItems().size() == CpuAdView.PAGE_SIZE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.baidu_content).getVisibility());

        main.findViewById(R.id.xsp).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof VideoFragment);
    }

    @Test
    public void channelListErrorLeavesTheFeedHidden() {
        BDAdConfig.failNextLoad();
        openVideoTab(0);
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.baidu_content).getVisibility());
    }

    @Test
    public void signingInReloadsTheFeedIntoOneView() throws InterruptedException {
        openVideoTab(0);
        waitFor(() -> contentView() != null);
        CpuAdView first = contentView();
        signIn();
        controllers.get(0).pause().resume();
        waitFor(() -> contentView() != first);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.baidu_content)).getChildCount());
    }

    @Test
    public void ringFillsAndPaysCoins() throws InterruptedException {
        signIn();
        Activity page = openLandingPage();
        waitFor(() -> "0/20".equals(text(page, R.id.hb_target)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.suspension_box).getVisibility());
        assertEquals("看视频领金币", text(page, R.id.suspension_box_text));
        page.findViewById(R.id.suspension_box_know).performClick();
        assertEquals(View.VISIBLE, svideo.getMagnetManager().getView().getVisibility());
        long before = point();

        turnRing();
        waitFor(() -> "金币+50".equals(text(page, R.id.bonus)));
        assertEquals(before + 50, point());
        assertEquals(View.VISIBLE, page.findViewById(R.id.bonus).getVisibility());
        assertEquals(100, ((CircularProgressView) page.findViewById(R.id.cpv)).getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("1/20", text(page, R.id.hb_target));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.bonus).getVisibility());
    }

    @Test
    public void rejectedClaimFetchesANewTicketAndTheNextRingPays() throws InterruptedException {
        signIn();
        Activity page = openLandingPage();
        waitFor(() -> "0/20".equals(text(page, R.id.hb_target)));
        idle();
        server.reset();
        turnRing();
        waitFor(() -> "请按要求完成任务".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        long before = point();
        waitFor(() -> ((CircularProgressView) page.findViewById(R.id.cpv)).getProgress() == 0);
        turnRing();
        waitFor(() -> point() == before + 50);
    }

    @Test
    public void doneForTodayShowsTomorrowAndKeepsTheRingStill() throws InterruptedException {
        seed("video_ring").put("target", 0L);
        signIn();
        Activity page = openLandingPage();
        waitFor(() -> "明天再领".equals(text(page, R.id.tomorrow_get)));
        long before = point();
        turnRing();
        idle();
        assertEquals(0, ((CircularProgressView) page.findViewById(R.id.cpv)).getProgress());
        assertEquals(before, point());
    }

    @Test
    public void redEnvelopeVideoPays() throws InterruptedException {
        openEnvelope(false);
    }

    @Test
    public void redEnvelopePaysEvenWhenNoVideoLoads() throws InterruptedException {
        openEnvelope(true);
    }

    /** Every ring a red envelope: open it from the float, with or without its video. */
    private void openEnvelope(boolean videoFails) throws InterruptedException {
        seed("video_ring").put("redenv_every", 1L);
        signIn();
        Activity page = openLandingPage();
        waitFor(() -> page.findViewById(R.id.cpv_hongbao).getVisibility() == View.VISIBLE);
        long before = point();
        long coupons = ((Number) server.user().get("ticket")).longValue();

        page.findViewById(R.id.suspension_box_know).performClick();
        svideo.getMagnetManager().getView().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(!AppConfig.contentOpened);
        if (videoFails) TTAdSdk.failNextLoad();
        dialog.findViewById(R.id.open).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> !dialog.isShowing());
        assertEquals(before + 200, point());
        assertEquals(coupons + 1, ((Number) server.user().get("ticket")).longValue());
        Intent reward = shadowOf(page).getNextStartedActivity();
        assertEquals(DeiFenDialog.class.getName(), reward.getComponent().getClassName());
    }

    @Test
    public void leavingTheLandingPageReportsJumps() throws InterruptedException {
        signIn();
        Activity page = openLandingPage();
        waitFor(() -> "0/20".equals(text(page, R.id.hb_target)));
        ViewGroup lp = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        lp.getChildAt(1).performClick();
        controllers.get(1).pause().stop().destroy();
        controllers.remove(1);
        assertTrue(!AppConfig.contentOpened);
        waitFor(() -> server.seen("video_jumps") == 1);
    }

    @Test
    public void signedOutFloatAsksForLogin() throws InterruptedException {
        Activity page = openLandingPage();
        assertEquals("登录领金币", text(page, R.id.tomorrow_get));
        page.findViewById(R.id.tomorrow_get).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(WxLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void floatShowsTodaysCoinsAndCloses() throws InterruptedException {
        signIn();
        Activity page = openLandingPage();
        waitFor(() -> "0/20".equals(text(page, R.id.hb_target)));
        page.findViewById(R.id.suspension_box_know).performClick();
        svideo.getMagnetManager().getView().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1000", String.valueOf(((TextView) dialog.findViewById(R.id.count)).getText()));
        assertEquals("+0", String.valueOf(((TextView) dialog.findViewById(R.id.jiangli)).getText()));
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void draggingTheFloatKeepsItsPlace() throws InterruptedException {
        signIn();
        Activity page = openLandingPage();
        waitFor(() -> "0/20".equals(text(page, R.id.hb_target)));
        page.findViewById(R.id.suspension_box_know).performClick();
        View button = svideo.getMagnetManager().getView();
        idle();
        float y = button.getY();
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y + 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + 210, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + 210, 0));
        String top = PreferenceStore.getInstance(page).getString("video_fview_top");
        assertEquals(String.valueOf(Math.round(y + 200)), top);
        assertTrue(!dialogShown());
    }

    private static boolean dialogShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }
}
