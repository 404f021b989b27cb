/*
 * Robolectric tests that drive the home tab's SDK variant inside MainActivity against a local
 * ApiServer that is started fresh for each test. Each test first seeds the server's maps and, if
 * needed, stores a sign-in token, and only then calls openHome, because the home tab reads that
 * state when it first loads. Tests then click views and wait in one of two ways: settle gives real
 * time for replies from worker threads, and later advances looper time for timers. Every activity
 * a test opens goes into the opened list so that tearDown can close it.
 */
package com.lorvirel.xss.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirel.xss.ServerRule;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.view.MainActivity;
import com.lorvirel.xss.view.WxLoginActivity;
import com.lorvirel.xss.view.activity.bdnews.RefreshAndLoadMoreView;
import com.wlj.wukong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.baidu.mobads.sdk.api.AppActivity;
import com.baidu.mobads.sdk.api.CpuAdView;
import android.view.MotionEvent;
import android.os.SystemClock;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import server.ApiServer;

/** The home tab in its SDK variant (AppConfig.homeSdk): HomeSdkFragment on the server and SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeSdkFragmentTest {

    /**
     * Per-test HTTP server; its user() and seed() maps are edited directly to shape the replies
     * the home tab gets.
     */
    private ApiServer server;
    /**
     * The activity from the latest openHome; home(), nextStarted() and the installApp package
     * manager all read from it.
     */
    private MainActivity main;

    /**
     * Static AppConfig and HomeSdkFragment fields outlive a test instance, so each one is reset
     * here before MainActivity is built. This keeps one test's flags, ticket or pending package
     * from reaching the next test.
     */
    @Before
    public void setUp() {
        server = ApiServer.start();
        // Points the app's requests at this test's server, whose port differs per run.
        AppConfig.serverHost = server.baseUrl();
        AppConfig.homeSdk = true;
        AppConfig.useCpuSdk = false; // the default: the stand-in's settings turn the native list on at the start
        AppConfig.hideVideo = false;
        AppConfig.isLogin = false;
        AppConfig.userInfo = null;
        AppConfig.dialogShowing = false;
        AppConfig.redRainShowing = false;
        AppConfig.newsLpOpen = false;
        AppConfig.downloadTicket = "";
        HomeSdkFragment.ticket = "";
        HomeSdkFragment.pendingPackage = "";
        // Every MediaPlayer source gets an empty MediaInfo, so video playback started by the
        // screens has something to read instead of failing for an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        // Clears the variant flag before the activities are destroyed.
        AppConfig.homeSdk = false;
        // opened holds the newest controller first because of add(0, ...), so article pages are
        // destroyed before the MainActivity that launched them.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        settle(100);
        // Puts the usage-stats app op back to allowed, undoing the ignored mode that
        // trialTaskWithoutUsageAccessAsksForIt sets.
        android.app.AppOpsManager ops = (android.app.AppOpsManager) RuntimeEnvironment.getApplication().getSystemService("appops");
        shadowOf(ops).setMode("android:get_usage_stats", android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        // Stops the server last, after the settle above has let outstanding replies finish.
        server.stop();
    }

    /** Real time for the worker-thread replies, with the main looper run in between. */
    static void settle(long ms) {
        // Wall-clock deadline, because the replies come from real threads; looper time alone would
        // not deliver them.
        long end = System.currentTimeMillis() + ms;
        // The do-while idles at least once even for ms = 0. For example, settle(100) makes about
        // four 25 ms passes, followed by a final idle after the deadline.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        // One more idle to run any callback posted by a reply that arrived during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Looper time (timers, stand-in videos), then the replies they caused. */
    static void later(int seconds) {
        // Each step advances the looper by one second and then gives 150 ms of real time. So
        // later(3) fires three seconds of timers and waits about 450 ms in total for the requests
        // they start.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle(150);
        }
    }

    private void signIn() {
        // Stores a token in the app's PreferenceStore, then waits so that anything reacting to the
        // stored token can finish before openHome.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString(PreferenceStore.TOKEN, "t");
        settle(300);
    }

    /** Signed in with no pop-ups due: no new-user packet, signed today, rain closed, download tasks done. */
    private void quietHome() {
        quietHome("0");
    }

    private void quietHome(String offer) {
        // has_reg_reward 0 suppresses the new-user packet and sign_in_status 1 the sign-in
        // reminder, as newUserPacketThenSignReminderThenRedPacketRain shows by leaving both unset.
        // The rain is closed through the API rather than the seed.
        server.user().put("has_reg_reward", 0L);
        server.user().put("sign_in_status", 1L);
        post("/api/v2/reward/rain", "close=1");
        offerDownload(offer);
    }

    /**
     * Sends a form-style POST straight to the server, outside the app, to change server state
     * before the app loads.
     */
    private void post(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // Writes the body as UTF-8 bytes; try-with-resources closes the stream before the
            // response is read.
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code makes the request go out and blocks until the server has
            // answered, so the change is in place when post returns.
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            // Any I/O failure becomes an unchecked exception and fails the test at once.
            throw new RuntimeException(e);
        }
    }

    private View home(int id) {
        return main.findViewById(id);
    }

    private ActivityController<MainActivity> controller;
    /**
     * Controllers still alive for tearDown, newest first; a test that destroys one itself must
     * remove it first, as readingAnArticleTurnsTheRingAndPaysCoins does.
     */
    private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    private void openHome() {
        // setup() runs create, start, resume and visible. The controller is prepended so that
        // tearDown closes it after anything opened from it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(0, controller);
        main = controller.get();
        // Waits until tab 0 is current, then allows 600 ms of real time for the settings, user and
        // feed replies.
        ServerRule.await(() -> main.getCurrentTab() == 0);
        settle(600);
    }

    /** Leaves the app and comes back (the fragment's onResume). */
    private void comeBack() {
        // Takes the activity through background and back, so the fragment's onResume checks (trial
        // time, bubble cooldown) run again.
        controller.pause().stop().restart().start().resume();
        settle(500);
    }

    /** Only the given download or trial task is offered (0: none). */
    @SuppressWarnings("unchecked")
    private void offerDownload(String id) {
        // Each of the three task groups is replaced by a new map that holds at most the entry for
        // id. An id with no entry, such as "0", leaves all three groups empty, so no download
        // dialog is offered.
        for (String group : new String[]{"videodown", "videodown2", "videodown3"}) {
            java.util.Map<String, Object> all = (java.util.Map<String, Object>) server.seed().get(group);
            // LinkedHashMap keeps the JSON order the server sends.
            java.util.Map<String, Object> kept = new java.util.LinkedHashMap<>();
            if (all.containsKey(id)) {
                kept.put(id, all.get(id));
            }
            server.seed().put(group, kept);
        }
    }

    private String shown(int id) {
        return ((TextView) home(id)).getText().toString();
    }

    /** The stand-in reward video on screen: tapping it is the ad click. */
    private void tapVideo() {
        // Searches the whole decor view by tag, because the video view is not inside the
        // fragment's layout.
        main.getWindow().getDecorView().findViewWithTag(com.bytedance.sdk.openadsdk.TTRewardVideoAd.VIEW_TAG).performClick();
        settle(300);
    }

    private void installApp(String pkg, boolean launchable) {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + pkg));
        // A launchable package gets a MAIN/LAUNCHER ResolveInfo, so the app can build a launch
        // intent for it. Without it, the broadcast still arrives but launching fails, which
        // watchAndInstallTaskPaysAfterTheTrial checks through the toast.
        if (launchable) {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(launch, info);
        }
        // The PACKAGE_ADDED broadcast with a package: URI is sent to the whole application, not
        // only to main.
        RuntimeEnvironment.getApplication().sendBroadcast(added);
        settle(200);
    }

    /** The reward pop-up (DeiFenDialog) was started with this coin amount. */
    private void assertReward(int coin) {
        Intent intent;
        // Skips over other started activities until a DeiFenDialog appears. Running out of intents
        // (null) fails with "no reward shown".
        do {
            intent = nextStarted();
            assertNotNull("no reward shown", intent);
        } while (!intent.getComponent().getClassName().endsWith("DeiFenDialog"));
        // The -1 default makes a missing jinbi extra fail the comparison as well.
        assertEquals(coin, intent.getIntExtra("jinbi", -1));
    }

    private static AlertDialog dialog() {
        // Only the most recently shown dialog is checked; it must exist and be showing. The cast
        // fails if that dialog is not an AlertDialog.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return (AlertDialog) d;
    }

    private static String text(Dialog d, int id) {
        // Looks the id up in the dialog's own window, because dialog views are not in the
        // activity's hierarchy.
        return ((TextView) d.getWindow().findViewById(id)).getText().toString();
    }

    private static void click(Dialog d, int id) {
        d.getWindow().findViewById(id).performClick();
    }

    private Intent nextStarted() {
        // Pops one intent from the started-activity queue on each call and returns null once the
        // queue is empty, so every assertion consumes its own launch.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void channelsFillTheTabsAndTheFeedLoadsAndSwitches() {
        openHome();
        LinearLayout cates = (LinearLayout) home(R.id.cates);
        // Four channel tabs, with the marker on the first. The remaining channels sit in a single
        // row of the all-channels panel.
        assertEquals(4, cates.getChildCount());
        assertEquals("推荐", ((TextView) cates.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, cates.getChildAt(0).findViewById(R.id.tag).getVisibility());
        assertEquals(1, ((LinearLayout) home(R.id.allcates)).getChildCount());
        RefreshAndLoadMoreView feed = (RefreshAndLoadMoreView) home(R.id.baidu_content);
        assertEquals(View.VISIBLE, feed.getVisibility());
        ListView list = feed.getListView();
        // The first page holds 15 items, and titles carry the channel id and page number.
        assertEquals(15, list.getAdapter().getCount());
        assertTrue(((com.baidu.mobads.sdk.api.IBasicCPUData) list.getAdapter().getItem(0)).getTitle().startsWith("频道1022 第1页"));

        // Choosing the third tab moves the marker and reloads the list with channel 1002's first
        // page.
        cates.getChildAt(2).performClick();
        settle(100);
        assertEquals(View.INVISIBLE, cates.getChildAt(0).findViewById(R.id.tag).getVisibility());
        assertEquals(View.VISIBLE, cates.getChildAt(2).findViewById(R.id.tag).getVisibility());
        assertTrue(((com.baidu.mobads.sdk.api.IBasicCPUData) list.getAdapter().getItem(0)).getTitle().startsWith("频道1002 第1页"));

        home(R.id.all).performClick();
        assertEquals(View.VISIBLE, home(R.id.showallcates).getVisibility());
        ViewGroup row = (ViewGroup) ((LinearLayout) home(R.id.allcates)).getChildAt(0);
        // The fourth entry of the panel row picks channel 1057. Picking it also hides the panel.
        row.getChildAt(3).performClick();
        settle(100);
        assertEquals(View.GONE, home(R.id.showallcates).getVisibility());
        assertTrue(((com.baidu.mobads.sdk.api.IBasicCPUData) list.getAdapter().getItem(0)).getTitle().startsWith("频道1057 第1页"));
    }

    @Test
    public void failedSettingsRequestLeavesTheDefaultsAndTheTabShows() {
        // With the server stopped before the activity opens, the settings request fails. The
        // fragment still attaches, and useCpuSdk keeps the false value set in setUp.
        server.stop();
        openHome();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomeSdkFragment);
        assertEquals(View.VISIBLE, home(R.id.cates).getVisibility());
        assertTrue(!AppConfig.useCpuSdk);
    }

    @Test
    public void signedOutHeaderEntriesAskForSignIn() {
        openHome();
        // Signed out, the balance shows "-" and the big coin is hidden. Each of the four entries
        // below opens the WeChat login page instead of its own page.
        assertEquals("-", shown(R.id.jinbi));
        assertEquals(View.VISIBLE, home(R.id.baiyuan).getVisibility());
        assertEquals(View.INVISIBLE, home(R.id.max_jinbi).getVisibility());
        for (int id : new int[]{R.id.qiandao_go, R.id.baiyuan, R.id.free_phone, R.id.tixian_go}) {
            home(id).performClick();
            assertEquals(WxLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void signedInHeaderShowsBalanceAndOpensThePages() {
        quietHome();
        signIn();
        openHome();
        // With a seeded balance of 3000, the money line reads ≈0.30元, so the asserts imply 10000
        // coins to one yuan. 6200 later reads ≈0.62元 on the same basis.
        assertEquals("3000", shown(R.id.jinbi));
        assertEquals("≈0.30元", shown(R.id.money));
        String[] pages = {"QianDaoActivity", "XianJinHongBaoActivity", "ZhuanPanActivity", "TiXianActivity"};
        int[] ids = {R.id.qiandao_go, R.id.baiyuan, R.id.free_phone, R.id.tixian_go};
        // ids and pages are parallel arrays, so entry i must open activity pages[i].
        for (int i = 0; i < ids.length; i++) {
            home(ids[i]).performClick();
            assertEquals("com.lorvirel.xss.view.activity." + pages[i], nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void newUserPacketThenSignReminderThenRedPacketRain() {
        // Without quietHome, the new-user packet, the sign-in reminder and the rain all appear, in
        // that order. Only the download offer is cleared.
        offerDownload("0");
        signIn();
        openHome();
        AlertDialog packet = dialog();
        click(packet, R.id.open);
        settle(400);
        AlertDialog opened = dialog();
        assertEquals("0.30", text(opened, R.id.jl));
        assertEquals("新人红包已存入您的账户", text(opened, R.id.desc));
        // Opening the packet adds 3000 to the seeded 3000, giving 6000, which matches the 0.30
        // shown.
        assertEquals(6000L, ((Number) server.user().get("point")).longValue());
        click(opened, R.id.channel);
        settle(400);
        AlertDialog sign = dialog();
        assertNotNull(sign.getWindow().findViewById(R.id.verticalRollingView));
        click(sign, R.id.channel);
        settle(400);
        assertEquals("可领取", shown(R.id.hb_text));
        assertEquals(View.VISIBLE, home(R.id.hby).getVisibility());
        // Two seconds of looper time pass before the rain entry hides and its dialog opens.
        later(2);
        assertEquals(View.GONE, home(R.id.hby).getVisibility());
        AlertDialog rain = dialog();
        assertEquals("今日剩5个红包", text(rain, R.id.desc));
        click(rain, R.id.open);
        // Opening the rain pays 200, so 6000 + 200 = 6200 in the summary line.
        later(3);
        AlertDialog rainOpen = dialog();
        assertEquals("+200", text(rainOpen, R.id.jl));
        assertEquals("+100", text(rainOpen, R.id.o_jl));
        assertEquals("+1", text(rainOpen, R.id.txq));
        assertEquals("6200≈0.62元", text(rainOpen, R.id.myjinbi));
        click(rainOpen, R.id.channel);
        settle(400);
        // After the last dialog closes, the shared flag is clear, and the rain label shows a
        // countdown containing "分".
        assertTrue(!AppConfig.dialogShowing);
        assertTrue(shown(R.id.hb_text), shown(R.id.hb_text).contains("分"));
    }

    @Test
    public void closingTheRainPacketStartsTheCountdownAndItsTip() {
        // The new-user packet and sign-in reminder are turned off, but the rain is left open, so
        // the first dialog after two seconds is the rain.
        server.user().put("has_reg_reward", 0L);
        server.user().put("sign_in_status", 1L);
        offerDownload("0");
        signIn();
        openHome();
        later(2);
        click(dialog(), R.id.channel);
        settle(400);
        assertTrue(!AppConfig.dialogShowing && !AppConfig.redRainShowing);
        assertTrue(shown(R.id.hb_text), shown(R.id.hb_text).contains("分"));
        // Tapping the rain entry during the countdown shows a tip one looper second later; its
        // time ends in "秒".
        home(R.id.hongbaoyu).performClick();
        later(1);
        AlertDialog tip = dialog();
        assertEquals("红包雨每30分钟一场，记得回来领", text(tip, R.id.tip));
        assertTrue(text(tip, R.id.time).endsWith("秒"));
    }

    @Test
    public void bigCoinAndBubblesPlayAVideoThenReward() {
        quietHome();
        signIn();
        openHome();
        assertEquals(View.VISIBLE, home(R.id.max_jinbi).getVisibility());
        assertEquals(View.VISIBLE, home(R.id.qipao_hongbao_float).getVisibility());
        assertEquals(View.VISIBLE, home(R.id.qipao_hongbao_float_two).getVisibility());
        // Each coin click plays a video that needs about three looper seconds before the reward
        // opens. The big coin pays 100, and the second bubble, after its own dialog, pays 20.
        home(R.id.max_jinbi).performClick();
        later(3);
        assertReward(100);
        home(R.id.qipao_hongbao_float_two).performClick();
        click(dialog(), R.id.open);
        later(3);
        assertReward(20);
        // Seeded 3000 + 100 + 20 = 3120 on the server, plus one ticket.
        assertEquals(3120L, ((Number) server.user().get("point")).longValue());
        assertEquals(1L, ((Number) server.user().get("ticket")).longValue());
        comeBack();
        assertEquals(View.INVISIBLE, home(R.id.qipao_hongbao_float_two).getVisibility());
        // The used bubble stays hidden on return. It comes back only after both the server clock
        // and the looper have moved 300 seconds.
        server.advanceClock(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        settle(400);
        assertEquals(View.VISIBLE, home(R.id.qipao_hongbao_float_two).getVisibility());
    }

    @Test
    public void trialEntryShowsTheTaskState() {
        quietHome();
        signIn();
        openHome();
        assertEquals(View.VISIBLE, home(R.id.shiwan).getVisibility());
        assertEquals("试玩赚金币", shown(R.id.shiwan_text));
        home(R.id.shiwan).performClick();
        // The trial entry does not open a page; it records task 30 and switches to tab 2.
        assertEquals(30, AppConfig.openTaskId);
        assertEquals(2, main.getCurrentTab());
    }

    @Test
    public void downloadTaskRewardsAfterTheVideoIsClicked() {
        server.user().put("has_reg_reward", 0L);
        server.user().put("sign_in_status", 1L);
        // An empty rain map stops the rain dialog from covering the download task dialog. Offering
        // only task 6 makes that task's dialog the first one.
        server.seed().put("rain", new java.util.LinkedHashMap<String, Object>());
        offerDownload("6");
        signIn();
        openHome();
        AlertDialog task = dialog();
        click(task, R.id.btn);
        // The first press, with no ad click, only brings up a toast asking the user to complete
        // the task. The reward of 300 comes only after the second press and a click on the video.
        later(3);
        assertEquals("请按要求完成任务", ShadowToast.getTextOfLatestToast());
        click(task, R.id.btn);
        settle(200);
        tapVideo();
        later(3);
        assertReward(300);
    }

    @Test
    public void feedLoadsMoreAtTheEndAndRefreshesOnPull() {
        openHome();
        RefreshAndLoadMoreView feed = (RefreshAndLoadMoreView) home(R.id.baidu_content);
        ListView list = feed.getListView();
        // Selecting item 14, the last of 15, reaches the end of the list and loads page 2, giving
        // 30 items.
        list.setSelection(14);
        settle(200);
        assertEquals(30, list.getAdapter().getCount());
        list.setSelection(0);
        settle(200);
        long t = SystemClock.uptimeMillis();
        // A drag from y=10 to y=400 at the top of the list is a pull-down, so the list is replaced
        // by a single refreshed page. Its first title is from page 3, the next page after the two
        // already loaded.
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 120, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
        settle(200);
        assertEquals(15, list.getAdapter().getCount());
        assertTrue(((com.baidu.mobads.sdk.api.IBasicCPUData) list.getAdapter().getItem(0)).getTitle().contains("第3页"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void webVariantShowsTheContentPageView() {
        ((java.util.Map<String, Object>) server.seed().get("settings")).put("use_cpu_sdk", 0L);
        // With the CPU SDK setting off, the fragment shows the SDK's CpuAdView page inside the
        // template container instead of the native list.
        AppConfig.useCpuSdk = false;
        openHome();
        ViewGroup template = (ViewGroup) home(R.id.baidu_content_template);
        assertEquals(View.VISIBLE, template.getVisibility());
        assertTrue(template.getChildAt(0) instanceof CpuAdView);
        View first = template.getChildAt(0);
        ((LinearLayout) home(R.id.cates)).getChildAt(2).performClick(); // another channel replaces the page
        settle(100);
        assertEquals(1, template.getChildCount());
        assertTrue(template.getChildAt(0) != first);
    }

    private ActivityController<AppActivity> openArticle() {
        ListView list = ((RefreshAndLoadMoreView) home(R.id.baidu_content)).getListView();
        // Clicking the first row must launch AppActivity. That intent is then used to build the
        // page, which is prepended to opened and given 1200 ms for its requests.
        list.getChildAt(0).performClick();
        Intent lp = nextStarted();
        assertEquals(AppActivity.class.getName(), lp.getComponent().getClassName());
        ActivityController<AppActivity> page = Robolectric.buildActivity(AppActivity.class, lp).setup();
        opened.add(0, page);
        settle(1200);
        return page;
    }

    @Test
    public void readingAnArticleTurnsTheRingAndPaysCoins() {
        quietHome();
        signIn();
        openHome();
        ActivityController<AppActivity> page = openArticle();
        AppActivity lp = page.get();
        // A first visit shows the guide box, a ring at 0/20 and the coin ring; tapping the guide's
        // button hides the guide.
        assertEquals(View.VISIBLE, lp.findViewById(R.id.suspension_box).getVisibility());
        assertEquals("0/20", ((TextView) lp.findViewById(R.id.hb_target)).getText().toString());
        assertEquals(View.VISIBLE, lp.findViewById(R.id.cpv_jinbi).getVisibility());
        lp.findViewById(R.id.suspension_box_know).performClick();
        assertEquals(View.GONE, lp.findViewById(R.id.suspension_box).getVisibility());
        // Thirty-one looper seconds of reading complete one ring, paying 40. Three seconds later
        // the bonus label hides, the count reads 1/20 and the server has 3000 + 40 = 3040.
        later(31);
        assertEquals("金币+40", ((TextView) lp.findViewById(R.id.bonus)).getText().toString());
        later(3);
        assertEquals(View.INVISIBLE, lp.findViewById(R.id.bonus).getVisibility());
        assertEquals("1/20", ((TextView) lp.findViewById(R.id.hb_target)).getText().toString());
        assertEquals(3040L, ((Number) server.user().get("point")).longValue());
        ((View) lp.findViewById(R.id.cpv).getParent().getParent().getParent()).performClick();
        AlertDialog rules = dialog();
        assertEquals("800", text(rules, R.id.count));
        assertEquals("+40", text(rules, R.id.jiangli));
        click(rules, R.id.ok);
        // The next-article button is found by its text among the page's touchable views.
        for (View v : lp.findViewById(android.R.id.content).getTouchables()) {
            if (v instanceof android.widget.Button && "下一篇".contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
        // The page is taken out of opened before it is destroyed here, so tearDown does not
        // destroy it a second time.
        opened.remove(page);
        page.pause().stop().destroy();
        settle(400);
        // Leaving the page records one withdrawal-related count on the server and clears
        // newsLpOpen.
        assertEquals(1L, ((Number) server.user().get("tixian_n_time")).longValue());
        assertTrue(!AppConfig.newsLpOpen);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void readingRedEnvelopePlaysAVideoThenRewards() {
        ((java.util.Map<String, Object>) server.seed().get("news_ring")).put("redenv_every", 1L);
        quietHome();
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("weblook_is_first", "1");
        signIn();
        openHome();
        AppActivity lp = openArticle().get();
        assertEquals(View.VISIBLE, lp.findViewById(R.id.cpv_hongbao).getVisibility());
        ((View) lp.findViewById(R.id.cpv).getParent().getParent().getParent()).performClick();
        AlertDialog packet = dialog();
        // newsLpOpen is already false while the packet dialog is up, before it is opened.
        assertTrue(!AppConfig.newsLpOpen);
        click(packet, R.id.open);
        later(3);
        // The reward is launched from the article page, so it is read from that page's shadow
        // rather than from main.
        Intent reward = shadowOf(lp).getNextStartedActivity();
        assertEquals(150, reward.getIntExtra("jinbi", -1));
        assertEquals("1", PreferenceStore.getInstance(lp).getString("point_tip_first"));
    }

    @Test
    public void watchAndInstallTaskPaysAfterTheTrial() {
        // Offering only task 27 makes its dialog, worth +1000, the first one shown.
        quietHome("27");
        signIn();
        openHome();
        AlertDialog task = dialog();
        assertEquals("+1000", text(task, R.id.jine));
        click(task, R.id.btn);
        settle(300);
        tapVideo();
        // The package is installed without a launcher, so the trial dialog appears, but pressing
        // its button only shows the not-found toast. Installing again with a launcher lets the
        // button start the app.
        installApp("com.example.game", false);
        later(3);
        AlertDialog trial = dialog();
        assertEquals("金币:1000", text(trial, R.id.jinbi_tag));
        assertTrue(text(trial, R.id.time).startsWith("已试玩"));
        click(trial, R.id.btn);
        assertEquals("找不到该APP，请勿卸载", ShadowToast.getTextOfLatestToast());
        installApp("com.example.game", true);
        click(trial, R.id.btn);
        settle(300);
        assertEquals("com.example.game", nextStarted().getComponent().getPackageName());
        // Thirty server-side seconds pass while the app is in the background. comeBack then pays
        // the 1000.
        server.advanceClock(30);
        comeBack();
        assertReward(1000);
    }

    @Test
    public void installTrialTaskAsksForTheRemainingTime() {
        // Task 31 is worth +900 and needs the app to be opened for 60 seconds.
        quietHome("31");
        signIn();
        openHome();
        AlertDialog task = dialog();
        assertEquals("+900", text(task, R.id.jine));
        click(task, R.id.btn);
        settle(300);
        installApp("com.example.trial", true);
        later(3);
        AlertDialog step = dialog();
        assertEquals("还差一步◎即可领奖", text(step, R.id.title));
        assertTrue(text(step, R.id.step).contains("60秒"));
        click(step, R.id.btn);
        assertEquals("com.example.trial", nextStarted().getComponent().getPackageName());
        // Returning without advancing the server clock leaves the step dialog open with the same
        // 60 seconds.
        comeBack();
        assertTrue(step.isShowing() && text(step, R.id.step).contains("60秒"));
        // Removing the launcher entry makes the next press show the not-found toast. Closing the
        // dialog then clears pendingPackage.
        shadowOf(main.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.trial"), "com.example.trial");
        click(step, R.id.btn); // the app is gone
        assertEquals("找不到该APP，请勿卸载", ShadowToast.getTextOfLatestToast());
        click(step, R.id.close);
        assertTrue(!step.isShowing() && HomeSdkFragment.pendingPackage.isEmpty());
    }

    @Test
    public void trialTaskWithoutUsageAccessAsksForIt() {
        quietHome("30");
        signIn();
        openHome();
        android.app.AppOpsManager ops = (android.app.AppOpsManager) main.getSystemService("appops");
        // With usage access ignored, the task button asks for the permission first, and that
        // dialog's button opens the system usage-access settings.
        shadowOf(ops).setMode("android:get_usage_stats", android.os.Process.myUid(), main.getPackageName(), android.app.AppOpsManager.MODE_IGNORED);
        click(dialog(), R.id.btn);
        AlertDialog ask = dialog();
        assertEquals("开启系统权限", text(ask, R.id.title));
        click(ask, R.id.btn);
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", nextStarted().getAction());
    }

    @Test
    public void feedThatFailsToLoadComesWithTheNextChannel() {
        // The SDK's next feed load fails, so the list stays hidden and empty. Choosing another
        // channel loads normally and shows 15 items.
        com.baidu.mobads.sdk.api.BDAdConfig.failNextLoad();
        openHome();
        RefreshAndLoadMoreView feed = (RefreshAndLoadMoreView) home(R.id.baidu_content);
        assertEquals(View.GONE, feed.getVisibility());
        assertEquals(0, feed.getListView().getAdapter().getCount());
        ((LinearLayout) home(R.id.cates)).getChildAt(1).performClick();
        settle(100);
        assertEquals(View.VISIBLE, feed.getVisibility());
        assertEquals(15, feed.getListView().getAdapter().getCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void readingWhenTodaysCoinsAreAllTakenShowsComeBackTomorrow() {
        ((java.util.Map<String, Object>) server.seed().get("news_ring")).put("target", 0L);
        quietHome();
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("weblook_is_first", "1");
        signIn();
        openHome();
        AppActivity lp = openArticle().get();
        assertEquals("明天再领", ((TextView) lp.findViewById(R.id.tomorrow_get)).getText().toString());
        assertEquals(View.INVISIBLE, lp.findViewById(R.id.hb_count).getVisibility());
        // Even after 31 seconds of reading, the ring stays at 0 and the server balance stays at
        // the seeded 3000.
        later(31);
        assertEquals(0, ((com.lorvirel.xss.view.custom.CircularProgressView) lp.findViewById(R.id.cpv)).getProgress());
        assertEquals(3000L, ((Number) server.user().get("point")).longValue());
    }
}
