/*
 * Robolectric tests of the task tab, reached through MainActivity tab 2. Each test starts its own
 * ApiServer in setUp, points AppConfig.serverHost at it and clears the static AppConfig and
 * TaskFragment fields, which tearDown undoes. open optionally stores a token, builds the activity,
 * switches to tab 2, waits until the check-in row and the barrier layout show, and then discards
 * any screens already started. Tests find rows by title, click them and wait with waitFor, which
 * alternates main-looper idling with short real sleeps so that replies from worker threads land.
 * They then check started intents, toasts, dialogs and the server's user record. reward reads the
 * coin amount from the started DeiFenDialog intent and closes the dialog.
 */
package com.lorvirel.xss.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.fendasz.moku.planet.helper.MokuHelper;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.view.MainActivity;
import com.lorvirel.xss.view.WxLoginActivity;
import com.lorvirel.xss.view.activity.DetailActivity;
import com.lorvirel.xss.view.activity.SettingPhoneActivity;
import com.lorvirel.xss.view.activity.TiXianActivity;
import com.lorvirel.xss.view.activity.VideoActivity;
import com.lorvirel.xss.view.activity.bdnews.BdNewsListActivity;
import com.lorvirel.xss.view.dialog.DeiFenDialog;
import com.lorvirel.xss.view.dialog.RewardDialog;
import com.lorvirel.xss.view.dialog.ShareDialog;
import com.wlj.wukong.R;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ApiServer;
import server.Json;

/** The task tab, opened from MainActivity's tab 2, on the server stand-in and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {
    private static final String GAME = "com.example.game";
    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // A fresh server for every test; tearDown stops it and empties serverHost again.
        server = ApiServer.start();
        AppConfig.serverHost = server.baseUrl();
        AppConfig.taskData = null;
        AppConfig.barrierData = null;
        AppConfig.openTaskId = -1;
        AppConfig.downloadTicket = "";
        AppConfig.isLogin = false;
        AppConfig.userInfo = null;
        // TaskFragment keeps trial timing, ticket and package in static fields, so they are reset
        // here along with AppConfig.
        TaskFragment.installTime = 0;
        TaskFragment.totalPlayTime = 0;
        TaskFragment.ticket = "";
        TaskFragment.packageName = "";
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // open sets dialogShowing to true, so it is cleared here.
        AppConfig.dialogShowing = false;
        server.stop();
        AppConfig.serverHost = "";
    }

    private static void waitFor(BooleanSupplier done) {
        // At most 500 rounds of idle plus a 20 ms sleep, roughly 10 s of real time. The condition
        // is checked only after an idle, and the sleep gives background threads time to deliver
        // their replies.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private void open(boolean signedIn) {
        if (signedIn) {
            // A stored token is what makes the tab signed in; without it, no token is written.
            PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString(PreferenceStore.TOKEN, "t");
        }
        AppConfig.dialogShowing = true; // keeps the home tab's pop-ups away
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // User info arrives asynchronously after setup, so a signed-in open waits for it before
        // switching tabs.
        if (signedIn) waitFor(() -> AppConfig.userInfo != null);
        MainActivity.switchTab(2);
        // Both the check-in row and the barrier layout depend on server replies, so the tab is
        // ready only once both show.
        waitFor(() -> row("每日签到") != null && v(R.id.layout_cg).getVisibility() == View.VISIBLE);
        // Screens started while opening are dropped, so started() in a test sees only what its own
        // clicks opened.
        shadowOf(main).clearNextStartedActivities();
    }

    /** A view of the task tab. */
    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        // Returns null when no TaskFragment has a view yet. The unchecked cast means a wrong type
        // T fails at the caller with ClassCastException.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskFragment && f.getView() != null) return (T) f.getView().findViewById(id);
        }
        return null;
    }

    /** The task list's row with this title. */
    private View row(String title) {
        ViewGroup list = v(R.id.content);
        // The loop stops early if the list is not there yet, so row returns null instead of
        // throwing.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Every row scanned must hold a TextView with R.id.title, or text throws. A row that
            // does not match on it must also hold R.id.qiandao_title.
            if (title.equals(text(item, R.id.title)) || title.equals(text(item, R.id.qiandao_title))) return item;
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(View v) {
        v.performClick();
        // Idling after the click runs the work the click handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next started activity of this class (others started before it are skipped). */
    private Intent started(Class<?> cls) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Unlike HomeTestBase.started, each intent looked at is consumed, including the match,
            // so the matching intent does not stay queued.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the reward dialog and returns its coin amount; closes it as its close button would. */
    private int reward() {
        // The reward dialog is an activity here, so its coin count comes from the jinbi extra,
        // which reads -1 if absent. onDialogClosed stands in for the close button, and
        // dialogShowing goes back to true as open left it.
        int coin = started(DeiFenDialog.class).getIntExtra("jinbi", -1);
        RewardDialog.getInstance().onDialogClosed();
        AppConfig.dialogShowing = true;
        return coin;
    }

    private Dialog dialogWith(int id) {
        // Only the view's presence is required, not that it is shown, unlike
        // HomeTestBase.dialogWith.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the stand-in ad with this tag to show, then lets it play to its end. */
    private void play(String tag) {
        waitFor(() -> main.getWindow().getDecorView().findViewWithTag(tag) != null);
        // idleFor advances the looper clock by 3 s, running every task due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void playVideo() {
        play(TTRewardVideoAd.VIEW_TAG);
    }

    private void clickAd() {
        waitFor(() -> main.getWindow().getDecorView().findViewWithTag(TTRewardVideoAd.VIEW_TAG) != null);
        main.getWindow().getDecorView().findViewWithTag(TTRewardVideoAd.VIEW_TAG).performClick();
    }

    private String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The body is always written, so post is for POST requests with form text only.
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void installGame() throws Exception {
        addGameLauncher();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME));
        // Waits until a receiver for PACKAGE_ADDED is registered, so the broadcast is not sent
        // before the tab listens for it.
        waitFor(() -> !shadowOf(main.getApplication()).getReceiversForIntent(added).isEmpty());
        main.sendBroadcast(added);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's launcher activity, which the trial opens. */
    private void addGameLauncher() throws Exception {
        // Only a launcher component and its filter are added; unlike HomeTestBase.installGame, no
        // PackageInfo is installed.
        ComponentName cn = new ComponentName(GAME, GAME + ".Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(cn, f);
    }

    @Test
    public void showsUserBarrierStripAndTaskList() {
        open(true);
        assertEquals("3000", ((TextView) v(R.id.jinbi)).getText().toString());
        assertEquals("≈0.30元", ((TextView) v(R.id.money)).getText().toString());
        ViewGroup strip = v(R.id.suipian_list);
        assertEquals(7, strip.getChildCount());
        assertEquals("当前", text(strip.getChildAt(0), R.id.txt));
        assertEquals("第7关", text(strip.getChildAt(6), R.id.txt));
        assertEquals("去邀请", text(row("邀请好友"), R.id.btn));
        assertEquals("+500", text(row("邀请好友"), R.id.jinbi_text));
        assertEquals(View.VISIBLE, row("累计赚金币").findViewById(R.id.zg_jinbi).getVisibility());
    }

    @Test
    public void headerAndPlainTasksOpenTheirScreens() {
        open(true);
        // Some rows start screens and others switch the main tab. ShareDialog is checked with
        // started, so it is an activity. The last two rows move to tab 1, and the last one shows
        // VideoFragment there.
        click(v(R.id.tixian_go));
        started(TiXianActivity.class);
        click(v(R.id.cg_title_layout));
        assertEquals("suipian", started(DetailActivity.class).getStringExtra("act"));
        click(row("邀请好友"));
        started(ShareDialog.class);
        click(row("绑定手机号"));
        started(SettingPhoneActivity.class);
        click(row("看看赚"));
        assertEquals("kankan", started(DetailActivity.class).getStringExtra("act"));
        click(row("看资讯"));
        assertFalse(started(BdNewsListActivity.class).getBooleanExtra("isfinsh", true));
        click(row("看视频任务"));
        assertFalse(started(VideoActivity.class).getBooleanExtra("isfinsh", true));
        click(row("看视频"));
        assertEquals(1, main.getCurrentTab());
        MainActivity.switchTab(2);
        click(row("累计赚金币"));
        assertEquals(1, main.getCurrentTab());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VideoFragment && f.isVisible()));
    }

    @Test
    public void signedOutRowsAndHeaderAskForLogin() {
        // Signed out, the coin count reads "-", and both an invite row and the barrier button lead
        // to WxLoginActivity.
        open(false);
        assertEquals("-", ((TextView) v(R.id.jinbi)).getText().toString());
        click(row("邀请好友"));
        started(WxLoginActivity.class);
        click(v(R.id.cg_btn));
        started(WxLoginActivity.class);
    }

    @Test
    public void barrierLevelsAreClaimedDirectlyAfterAVideoAndByTheBox() throws Exception {
        open(true);
        ViewGroup strip = v(R.id.suipian_list);
        // Item 2 lies past the current level, so clicking it only gives the toast.
        click(strip.getChildAt(2));
        waitToast("请先完成当前关卡~");
        click(v(R.id.cg_btn));
        // Level 1 is claimed without a video, for 50 coins.
        assertEquals(50, reward());
        waitFor(() -> "已过关".equals(text(((ViewGroup) v(R.id.suipian_list)).getChildAt(0), R.id.txt)));
        // level 2 needs a video, and 200 coins today that the user does not have yet: the server refuses
        click(v(R.id.cg_btn));
        playVideo();
        waitToast("还未达成");
        // Raising today_point to 5000 covers the 200 coins that level 2 needs. The retry goes
        // through the strip's last item and its dialog's button, and pays 80 coins.
        server.user().put("today_point", 5000L);
        click(((ViewGroup) v(R.id.suipian_list)).getChildAt(6));
        click(dialogWith(R.id.btn).findViewById(R.id.btn));
        playVideo();
        assertEquals(80, reward());
        // Levels 3 to 6 are completed on the server directly; pausing and resuming then makes the
        // tab show the last item as current.
        for (int no = 3; no <= 6; no++) post("/api/v2/reward/barrier/index", "no=" + no);
        // level 7: a video, then the box animation, then the claim
        controller.pause().resume();
        waitFor(() -> "当前".equals(text(((ViewGroup) v(R.id.suipian_list)).getChildAt(6), R.id.txt)));
        click(v(R.id.cg_btn));
        playVideo();
        // Two extra seconds let the box animation finish before the claim pays 500; the lottie
        // view proves the animation dialog was shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(500, reward());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.lottie) != null));
    }

    @Test
    public void calendarTaskAddsRemindersThenItsRewardIsClaimed() {
        open(true);
        // A cursor with one calendar row (_id 1) is served for the calendars URI, so the reminder
        // insert has a calendar to use.
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(java.util.Collections.singletonList("_id"));
        calendars.setResults(new Object[][]{{1L}});
        shadowOf(main.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        click(row("添加日历提醒"));
        click(dialogWith(R.id.open).findViewById(R.id.open));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        // Grant results of 0 are PERMISSION_GRANTED; the result is delivered by hand, as
        // Robolectric does not answer permission requests.
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, new int[]{0, 0});
        waitFor(() -> shadowOf(main.getContentResolver()).getInsertStatements().stream()
                .anyMatch(s -> "领金币提醒".equals(s.getContentValues().getAsString(CalendarContract.Events.TITLE))));
        // After the reminder events are inserted, pause and resume refresh the row until its claim
        // button shows; claiming it pays 200.
        controller.pause().resume();
        waitFor(() -> row("添加日历提醒").findViewById(R.id.btn_lingqu).getVisibility() == View.VISIBLE);
        click(row("添加日历提醒"));
        assertEquals(200, reward());
    }

    @Test
    public void calendarRefusedForGoodSendsToAppSettings() {
        open(true);
        click(row("添加日历提醒"));
        click(dialogWith(R.id.open).findViewById(R.id.open));
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        // Grant results of -1 are PERMISSION_DENIED. The tab records "1" under calendarpre, and
        // the next attempt opens the app-details settings for a result instead of asking again.
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, new int[]{-1, -1});
        assertEquals("1", PreferenceStore.getInstance(main).getString("calendarpre"));
        click(row("添加日历提醒"));
        click(dialogWith(R.id.open).findViewById(R.id.open));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void ticketVideoAndVoiceEnvelopeGiveRewards() {
        open(true);
        click(row("看广告视频"));
        playVideo();
        // The ad-video row pays 200 coins and 1 withdrawal ticket through the same dialog intent.
        Intent dialog = started(DeiFenDialog.class);
        assertEquals(200, dialog.getIntExtra("jinbi", 0));
        assertEquals(1, dialog.getIntExtra("tixianquan", 0));
        RewardDialog.getInstance().onDialogClosed();
        AppConfig.dialogShowing = true;
        click(row("语音红包"));
        waitFor(() -> main.getWindow().getDecorView().findViewWithTag(SpeechVoiceSdk.VIEW_TAG) != null);
        // The voice envelope is seen as done once the server's point value rises above what it was
        // before playback.
        long points = Long.parseLong(String.valueOf(server.user().get("point")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SpeechVoiceSdk.PLAY_MILLIS));
        waitFor(() -> Long.parseLong(String.valueOf(server.user().get("point"))) > points);
        int[] rounds = {0};
        // The counter lambda only counts, so this runs 25 more idle-and-sleep rounds, about half a
        // second, before closing the voice ad.
        waitFor(() -> ++rounds[0] > 25); // lets the verify reply reach the app
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SpeechVoiceSdk.CLOSE_MILLIS));
        Intent voice = started(DeiFenDialog.class);
        // The voice reward dialog carries its own tip text and 150 coins.
        assertEquals("语音红包", voice.getStringExtra("tip"));
        assertEquals(150, voice.getIntExtra("jinbi", 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void ticketVideoRewardCountsTowardItsRowAndOnePastTheTotalIsRefused() throws Exception {
        open(true);
        click(row("看广告视频"));
        playVideo();
        assertEquals(200, reward());
        // The first reward through the app brings the row to 1/5.
        waitFor(() -> "1/5".equals(text(row("看广告视频"), R.id.jindu_text)));
        Map<String, Object> reply = null;
        // Rounds 2 to 5 take the count to 5/5 and get OK; round 6 is one past the total and gets
        // ERR_ALREADY_DONE.
        for (int i = 2; i <= 6; i++) {
            Map<String, Object> issued = (Map<String, Object>) Json.parse(post("/api/v2/zhuan/video", "type=1"));
            String ticket = String.valueOf(((Map<String, Object>) issued.get("data")).get("ticket"));
            reply = (Map<String, Object>) Json.parse(post("/api/v2/reward/video", "type=9&ticket=" + ticket));
            assertEquals(i <= 5 ? (long) ApiServer.OK : (long) ApiServer.ERR_ALREADY_DONE, ((Number) reply.get("code")).longValue());
        }
        assertEquals("今日已完成", reply.get("message"));
    }

    @Test
    public void voiceAdThatFailsToLoadTellsTheUser() {
        open(true);
        // The next voice-ad load fails, which the tab reports with a toast.
        SpeechVoiceSdk.failNextLoad();
        click(row("语音红包"));
        waitToast("广告请求频繁，请稍后重试");
    }

    @Test
    public void alipayOpensItsLinkAndAMissingAppIsReported() {
        open(true);
        click(row("支付宝红包"));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The first link row starts an activity whose data is that app's link.
        assertEquals("alipays://platformapi/startapp?appId=20000067", shadowOf(main).getNextStartedActivity().getDataString());
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the second row takes its not-installed path and shows the toast.
        shadowOf(main.getApplication()).checkActivities(true);
        click(row("美团红包"));
        waitToast("请先安装美团App");
    }

    @Test
    public void screenshotTaskStartsMokuForTheUser() {
        open(true);
        click(row("截图任务"));
        // MokuHelper keeps the last options it was started with, so the title and user id the tab
        // passed can be checked.
        waitFor(() -> MokuHelper.getLastOptions() != null);
        assertEquals("截图任务", MokuHelper.getLastOptions().getString("titleText"));
        assertEquals("100001", MokuHelper.getLastOptions().getString("userId"));
    }

    @Test
    public void downloadTrialPaysOnlyWhenTheAdWasClicked() {
        open(true);
        click(row("下载试玩"));
        Dialog d = dialogWith(R.id.start_shiwan);
        assertEquals("+300", text(d.getWindow().getDecorView(), R.id.jine));
        // The first video plays without the ad being clicked, so nothing is paid. The same
        // dialog's button then starts a second video, whose ad is clicked, and that pays 300.
        click(d.findViewById(R.id.btn));
        playVideo();
        waitToast("请按要求完成任务");
        click(d.findViewById(R.id.btn));
        clickAd();
        playVideo();
        assertEquals(300, reward());
    }

    @Test
    public void openTaskIdOpensTheTrialDialogOnResume() {
        // The id is set before open, so the trial dialog (+800) opens on resume. It is then reset
        // to -1, so it opens only once.
        AppConfig.openTaskId = 13;
        open(true);
        assertEquals("+800", text(dialogWith(R.id.start_shiwan).getWindow().getDecorView(), R.id.jine));
        assertEquals(-1, AppConfig.openTaskId);
    }

    @Test
    public void videoTrialRunsTheInstalledAppThenPays() throws Exception {
        open(true);
        click(row("看视频下载"));
        click(dialogWith(R.id.channel).findViewById(R.id.btn));
        clickAd();
        // The game is installed while the video plays; after the video a second dialog offers 1000
        // coins and its button launches GAME.
        installGame();
        playVideo();
        Dialog two = dialogWith(R.id.jinbi_tag);
        assertEquals("金币:1000", text(two.getWindow().getDecorView(), R.id.jinbi_tag));
        click(two.findViewById(R.id.btn));
        assertEquals(GAME, shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        waitFor(() -> !two.isShowing());
        // The server clock moves 31 s, and resuming the tab after the game session pays the 1000.
        server.advanceClock(31);
        controller.pause().resume();
        assertEquals(1000, reward());
    }

    @Test
    public void videoTrialWithoutTheAppSaysSo() throws Exception {
        open(true);
        click(row("看视频下载"));
        click(dialogWith(R.id.channel).findViewById(R.id.btn));
        clickAd();
        installGame();
        playVideo();
        Dialog two = dialogWith(R.id.jinbi_tag);
        // With the package and its launcher filter removed before the click, the launch finds
        // nothing and the toast follows.
        shadowOf(main.getPackageManager()).removePackage(GAME);
        shadowOf(main.getPackageManager()).clearIntentFilterForActivity(new ComponentName(GAME, GAME + ".Main"));
        click(two.findViewById(R.id.btn));
        waitToast("找不到该APP，请勿卸载");
    }

    @Test
    public void installTrialNeedsSixtySecondsInTheApp() throws Exception {
        open(true);
        click(row("体验应用"));
        Dialog first = dialogWith(R.id.tip);
        assertEquals("+900", text(first.getWindow().getDecorView(), R.id.jine));
        click(first.findViewById(R.id.btn));
        // The trial ticket must be issued before the game install is broadcast.
        waitFor(() -> !TaskFragment.ticket.isEmpty());
        installGame();
        playVideo();
        waitFor(() -> "还差一步◎即可领奖".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title)));
        Dialog step = ShadowDialog.getLatestDialog();
        // Clearing the launcher filter makes the first launch attempt fail; addGameLauncher
        // restores it for the second.
        shadowOf(main.getPackageManager()).clearIntentFilterForActivity(new ComponentName(GAME, GAME + ".Main"));
        click(step.findViewById(R.id.btn)); // the app is gone
        waitToast("找不到该APP，请勿卸载");
        addGameLauncher();
        click(step.findViewById(R.id.btn));
        assertEquals(GAME, shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        // Moves the recorded start 61 s back, so on resume the time in the app counts as over 60
        // s.
        TaskFragment.installTime -= 61000; // a minute in the app
        controller.pause().resume();
        assertEquals(900, reward());
    }

    @Test
    public void installTrialAsksForUsageAccessFirst() {
        open(true);
        // MODE_ERRORED for GET_USAGE_STATS makes usage access read as off. The trial then asks for
        // it, and that dialog's button opens the usage-access settings.
        shadowOf((android.app.AppOpsManager) main.getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), main.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        click(row("试玩应用"));
        click(dialogWith(R.id.tip).findViewById(R.id.btn));
        Dialog ask = dialogWith(R.id.open_quanxian);
        assertEquals("开启系统权限", text(ask.getWindow().getDecorView(), R.id.title));
        click(ask.findViewById(R.id.btn));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
