/*
 * Drives LingQuanActivity, the coupon task list, against ApiServer through ServerRule, signed in
 * through a stored token. setUp clears the static state that LingQuanActivity and AppConfig keep
 * between tests, stores the token, and waits for the user to load. Each test calls open, finds a
 * task row by its title with row, clicks it, and follows the flow through dialogs, ad views found
 * by tag, started intents and broadcasts. Time passes in two places: the main looper's clock moves
 * for timers on the screen, and advanceClock moves the server's clock.
 */
package com.lorvirel.xss.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lorvirel.xss.ServerRule.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.fendasz.moku.planet.helper.MokuHelper;
import com.lorvirel.xss.ServerRule;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.view.WxLoginActivity;
import com.lorvirel.xss.view.activity.bdnews.BdNewsListActivity;
import com.lorvirel.xss.view.dialog.DeiFenDialog;
import com.lorvirel.xss.view.dialog.RewardDialog;
import com.wlj.wukong.R;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The coupon tasks screen on the server stand-in and the ad stand-ins, signed in. */
@RunWith(RobolectricTestRunner.class)
public class LingQuanActivityTest {
    /**
     * Package name of the app that install registers. The trial tests broadcast its installation
     * and expect the launch intent to target it.
     */
    private static final String PKG = "com.example.game";
    @Rule
    public ServerRule rule = new ServerRule();
    private Application app;
    private ActivityController<LingQuanActivity> controller;
    private LingQuanActivity activity;

    @Before
    public void setUp() {
        // These statics outlive a single test, so each is reset here. A leftover ticket, package
        // or install time would carry one test's trial state into the next.
        AppConfig.userInfo = null;
        AppConfig.downloadTicket = "";
        LingQuanActivity.videoTicket = "";
        LingQuanActivity.installedPackage = "";
        LingQuanActivity.installStartTime = 0;
        LingQuanActivity.accumulatedTime = 0;
        app = RuntimeEnvironment.getApplication();
        // With the token stored, the await waits until AppConfig.userInfo has been loaded from the
        // server before any screen opens.
        PreferenceStore.getInstance(app).putString(PreferenceStore.TOKEN, "t");
        await(() -> AppConfig.userInfo != null);
    }

    @Test
    public void showsTheTaskRowsByStateAndTheCouponProgress() {
        open();
        ViewGroup list = activity.findViewById(R.id.content);
        assertEquals(19, list.getChildCount()); // 20 tasks, one hidden (st 3)
        // Row 0 is the sign-in row, which shows its qiandao block and its own title view instead
        // of a regular task title.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.qiandao).getVisibility());
        assertEquals("每日签到", text(list.getChildAt(0), R.id.qiandao_title));
        View voice = row("语音红包");
        assertEquals("去收听", text(voice, R.id.btn));
        assertEquals("+1", text(voice, R.id.tixianquan_text));
        // Progress reads done/limit, here 0 of 3 for a user who has not started the task.
        assertEquals("0/3", text(voice, R.id.jindu_text));
        assertEquals(View.VISIBLE, row("看视频下载").findViewById(R.id.zg_quan).getVisibility());
        assertEquals(View.GONE, row("支付宝红包").findViewById(R.id.tixianquan).getVisibility());
        assertEquals("做任务领提现券，券可用于活动提现", text(activity.getWindow().getDecorView(), R.id.lq_jindu_ms));
        assertEquals("0/10", text(activity.getWindow().getDecorView(), R.id.lq_jindu_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lq_linqu).getVisibility());
    }

    @Test
    public void voiceRedEnvelopeUpToItsReward() {
        open();
        row("语音红包").performClick();
        await(() -> adView(SpeechVoiceSdk.VIEW_TAG) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // verify, then close before the reply
        Intent reward = awaitStarted(DeiFenDialog.class);
        // The reward reaches DeiFenDialog as intent extras: 150 coins in jinbi and the task title
        // in tip. The server's ticket count for the user rose to 1.
        assertEquals(150, reward.getIntExtra("jinbi", 0));
        assertEquals("语音红包", reward.getStringExtra("tip"));
        assertEquals(1, ((Number) rule.server.user().get("ticket")).intValue());
    }

    @Test
    public void finishedTaskIsClaimedThenCountsDownThenIsDone() {
        open();
        // The first watch pays 800 coins. After the dialog closes, the task becomes claimable.
        assertEquals(800, watchVideoTask("看视频赚券").getIntExtra("jinbi", 0));
        RewardDialog.getInstance().onDialogClosed(); // reloads: the task may now be claimed
        await(() -> row("看视频赚券").findViewById(R.id.btn_lingqu).getVisibility() == View.VISIBLE);
        row("看视频赚券").performClick();
        Intent claimed = awaitStarted(DeiFenDialog.class);
        // A claim pays 100 coins, reports one ticket in fb_num, and passes a non-empty ticket
        // string.
        assertEquals(100, claimed.getIntExtra("jinbi", 0));
        assertEquals(1, claimed.getIntExtra("fb_num", 0));
        assertTrue(claimed.getStringExtra("ticket").length() > 0);

        RewardDialog.getInstance().onDialogClosed(); // next claim in 60 s: a countdown
        // After one claim, the row reads 1/2 and hides the claim button while the countdown runs.
        await(() -> text(row("看视频赚券"), R.id.jindu_text).equals("1/2"));
        assertEquals(View.GONE, row("看视频赚券").findViewById(R.id.btn_lingqu).getVisibility());
        // Two seconds of looper time let the timer tick, so the button shows the remaining
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(row("看视频赚券"), R.id.btn).contains("秒"));
        // Both clocks must move. The server has to see the 60-second wait as over, and the looper
        // has to run the screen's timer, which then reloads the list.
        rule.server.advanceClock(61);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the timer ends and reloads
        await(() -> row("看视频赚券").findViewById(R.id.btn_lingqu).getVisibility() == View.VISIBLE);
        row("看视频赚券").performClick();
        awaitStarted(DeiFenDialog.class);
        RewardDialog.getInstance().onDialogClosed();
        // The second claim fills the task at 2/2, and the plain button returns in place of the
        // claim button.
        await(() -> text(row("看视频赚券"), R.id.jindu_text).equals("2/2"));
        assertEquals(View.VISIBLE, row("看视频赚券").findViewById(R.id.btn).getVisibility());
    }

    @Test
    public void aSecondClaimBeforeTheReloadShowsTheServersMessage() {
        open();
        watchVideoTask("看视频赚券");
        RewardDialog.getInstance().onDialogClosed();
        await(() -> row("看视频赚券").findViewById(R.id.btn_lingqu).getVisibility() == View.VISIBLE);
        View claimable = row("看视频赚券");
        // The same row view is clicked twice before any reload. The second claim reaches the
        // server during the wait, and the server's message comes back as a toast.
        claimable.performClick();
        claimable.performClick();
        await(() -> "倒计时结束再领".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void voiceAdThatFailsToLoadShowsAToast() {
        open();
        // Makes the voice ad's next load fail, so the click ends in the toast instead of showing
        // the ad view.
        SpeechVoiceSdk.failNextLoad();
        row("语音红包").performClick();
        await(() -> "广告请求频繁，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void videoTaskUpToItsReward() {
        open();
        assertEquals(300, watchVideoTask("下载试玩").getIntExtra("jinbi", 0));
        // The server records the finished download trial in tixian_download.
        assertEquals(1, ((Number) rule.server.user().get("tixian_download")).intValue());
    }

    @Test
    public void videoTaskWithoutTheDownloadAsksToFinishIt() {
        open();
        row("下载试玩").performClick();
        awaitDialog().findViewById(R.id.btn).performClick();
        await(() -> adView(TTRewardVideoAd.VIEW_TAG) != null);
        // The ad view is never clicked here, so watching to the end is not enough and only the
        // toast asks to finish the task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("请按要求完成任务", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ticketVideoTaskUpToItsReward() {
        open();
        row("看视频领券").performClick();
        await(() -> adView(TTRewardVideoAd.VIEW_TAG) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(300, awaitStarted(DeiFenDialog.class).getIntExtra("jinbi", 0));
    }

    @Test
    public void videoDownloadTrialUpToItsReward() {
        // install runs before open, so the trial app is present in the package manager from the
        // start.
        install();
        open();
        row("看视频下载").performClick();
        AlertDialog intro = awaitDialog();
        assertEquals("+1000", text(intro.getWindow().getDecorView(), R.id.jine));
        intro.findViewById(R.id.btn).performClick();
        await(() -> adView(TTRewardVideoAd.VIEW_TAG) != null);
        adView(TTRewardVideoAd.VIEW_TAG).performClick(); // click ticket, install receiver
        awaitInstallReceiver();
        // The package-added broadcast names PKG. It is sent only after awaitInstallReceiver, so
        // the screen's receiver is listening.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog result = awaitDialog(intro); // played too short: the budget dialog
        assertTrue(text(result.getWindow().getDecorView(), R.id.time).startsWith("已试玩"));
        assertTrue(text(result.getWindow().getDecorView(), R.id.desc).contains("Game"));
        result.findViewById(R.id.btn).performClick(); // opens the app, start ticket
        Intent launched = awaitStarted(null);
        assertEquals(launched.toString(), PKG, launched.getComponent().getPackageName());
        await(() -> !result.isShowing());
        // The server clock moves 31 seconds for the time spent in the app. Pausing and resuming
        // the controller is how the screen notices the return.
        rule.server.advanceClock(31);
        controller.pause().resume(); // back from the app: settle
        assertEquals(1000, awaitStarted(DeiFenDialog.class).getIntExtra("jinbi", 0));
    }

    @Test
    public void videoDownloadTrialWithTheAppGoneShowsAToast() {
        // No install here, so PKG never becomes launchable and the pending reward later finds no
        // app to open.
        open();
        row("看视频下载").performClick();
        AlertDialog intro = awaitDialog();
        intro.findViewById(R.id.btn).performClick();
        await(() -> adView(TTRewardVideoAd.VIEW_TAG) != null);
        adView(TTRewardVideoAd.VIEW_TAG).performClick();
        awaitInstallReceiver();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog result = awaitDialog(intro);
        result.findViewById(R.id.close).performClick(); // the pending-reward dialog
        AlertDialog pending = awaitDialog(result);
        assertEquals("待领奖励", text(pending.getWindow().getDecorView(), R.id.title));
        pending.findViewById(R.id.btn).performClick();
        // Without the app installed, the pending-reward button ends in this toast.
        assertEquals("找不到该APP，请勿卸载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoDownloadTrialWithoutAClickAsksToFinishIt() {
        open();
        row("看视频下载").performClick();
        // Unlike videoDownloadTrialUpToItsReward, the ad view is never clicked, so the task ends
        // in the toast.
        awaitDialog().findViewById(R.id.btn).performClick();
        await(() -> adView(TTRewardVideoAd.VIEW_TAG) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("请按要求完成任务", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installAndTryUpToItsReward() {
        install();
        open();
        row("注册体验").performClick();
        AlertDialog intro = awaitDialog();
        assertEquals("+900", text(intro.getWindow().getDecorView(), R.id.jine));
        intro.findViewById(R.id.btn).performClick();
        await(() -> adView(TTRewardVideoAd.VIEW_TAG) != null);
        // The broadcast follows the ad view appearing, with no click on the ad, unlike the video
        // download trial.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> activity.stepDialog != null);
        View step = activity.stepDialog.getWindow().getDecorView();
        assertEquals("还差一步◎即可领奖", text(step, R.id.title));
        assertTrue(text(step, R.id.step).contains("Game"));
        // The step dialog's button opens PKG, and the next started intent targets that package.
        step.findViewById(R.id.btn).performClick();
        assertEquals(PKG, awaitStarted(null).getComponent().getPackageName());
        LingQuanActivity.installStartTime -= 61_000; // a minute in the app (the screen times it by the wall clock)
        controller.pause().resume();
        assertEquals(900, awaitStarted(DeiFenDialog.class).getIntExtra("jinbi", 0));
        // A settled trial clears installedPackage, so the static no longer names PKG.
        assertEquals("", LingQuanActivity.installedPackage);
    }

    @Test
    public void installAndTryWithoutAnInstallAsksToFinishIt() {
        open();
        row("注册体验").performClick();
        // No install broadcast is sent, so this trial ends in the same toast as the other
        // unfinished tasks.
        awaitDialog().findViewById(R.id.btn).performClick();
        await(() -> adView(TTRewardVideoAd.VIEW_TAG) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("请按要求完成任务", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Usage-stats access is set to ignored before opening. The trial then asks for the permission,
     * and the prompt's button opens the system usage access settings.
     */
    @Test
    public void trialWithoutUsageAccessOpensTheUsageAccessSettings() {
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        open();
        row("试玩应用").performClick();
        AlertDialog intro = awaitDialog();
        intro.findViewById(R.id.btn).performClick();
        AlertDialog prompt = awaitDialog(intro);
        assertEquals("开启系统权限", text(prompt.getWindow().getDecorView(), R.id.title));
        prompt.findViewById(R.id.btn).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, awaitStarted(null).getAction());
    }

    @Test
    public void signInRowOpensSignInAndAnOkResultClosesTheScreen() {
        open();
        ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0).performClick();
        // receiveResult delivers RESULT_OK from the sign-in screen, and the task screen then
        // finishes itself with RESULT_OK as well.
        Intent signIn = awaitStarted(QianDaoActivity.class);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void signedOutATaskOpensTheLogin() {
        // The token is blanked before open, so a task click opens WxLoginActivity instead of
        // starting the task.
        PreferenceStore.getInstance(app).putString(PreferenceStore.TOKEN, "");
        open();
        row("看视频领券").performClick();
        awaitStarted(WxLoginActivity.class);
    }

    @Test
    public void linkRowsOpenTheirScreensAndApps() {
        open();
        row("看小视频").performClick();
        // getBooleanExtra defaults to true, so this check passes only when isfinsh is present and
        // set to false.
        assertTrue(!awaitStarted(VideoActivity.class).getBooleanExtra("isfinsh", true));
        row("看资讯").performClick();
        awaitStarted(BdNewsListActivity.class);
        row("抖音看视频").performClick();
        awaitStarted(WebDouYinActivity.class);
        row("外卖红包").performClick();
        awaitStarted(WaiMaiActivity.class);
        row("浏览赚券").performClick();
        assertEquals("kankan", awaitStarted(DetailActivity.class).getStringExtra("act"));
        row("看头条").performClick();
        awaitStarted(CsjNewsActivity.class);
        row("截图任务").performClick();
        // This row is checked through the options last passed to MokuHelper rather than through a
        // started intent.
        assertEquals("截图任务", MokuHelper.getLastOptions().getString("titleText"));
        row("支付宝红包").performClick();
        // Both of these rows start an intent by URI scheme, alipays here and imeituan below.
        assertEquals("alipays", awaitStarted(null).getData().getScheme());
        row("美团外卖红包").performClick();
        assertEquals("imeituan", awaitStarted(null).getData().getScheme());
        // This row comes last because it finishes the screen with RESULT_OK, and no row can be
        // clicked after that.
        row("看视频").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void coinGoalRowShowsItsProgressAndReturnsToTheVideoTab() {
        open();
        // Only the target, 5000, is fixed; the earned part depends on the user's coins.
        assertTrue(text(row("累计赚金币"), R.id.jindu_text).endsWith("/5000"));
        row("累计赚金币").performClick(); // the video tab's page 1, then back to the main screen
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void alipayRowWithoutAlipayAsksToInstallIt() {
        open();
        // checkActivities(true) makes Robolectric fail an activity start that no installed
        // activity resolves, so the row ends in the install toast.
        shadowOf(app).checkActivities(true);
        row("支付宝红包").performClick();
        await(() -> "请先安装支付宝App".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void serverDownLeavesTheListEmpty() {
        AppConfig.serverHost = "http://127.0.0.1:1"; // nothing listens there
        controller = Robolectric.buildActivity(LingQuanActivity.class).setup();
        activity = controller.get();
        // Twenty rounds of idling plus a 20 ms sleep give the failed request time to return; the
        // list must still be empty afterwards.
        for (int i = 0; i < 20; i++) idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.content)).getChildCount());
    }

    // ---------- helpers ----------

    private void open() {
        controller = Robolectric.buildActivity(LingQuanActivity.class).setup();
        activity = controller.get();
        // Rows appear only once the server's task list has arrived and been laid out, so every
        // helper below can rely on them.
        await(() -> ((ViewGroup) activity.findViewById(R.id.content)).getChildCount() > 0);
    }

    /** A video task: its requirement dialog, the video with a click on its download; the reward dialog's intent. */
    private Intent watchVideoTask(String title) {
        row(title).performClick();
        AlertDialog dialog = awaitDialog();
        assertEquals("任务要求", text(dialog.getWindow().getDecorView(), R.id.step_title));
        dialog.findViewById(R.id.btn).performClick();
        await(() -> adView(TTRewardVideoAd.VIEW_TAG) != null);
        adView(TTRewardVideoAd.VIEW_TAG).performClick(); // the download in the video
        // Three seconds of looper time play the video to its end, so the reward dialog starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return awaitStarted(DeiFenDialog.class);
    }

    /** An installed app with a launcher activity, as the one the trial installs. */
    private void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        // A launcher activity makes PKG launchable, which the trial tests check through the
        // started intent's package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Waits until the screen registers its InstallBroadcastReceiver, so the package-added
     * broadcast is not sent before anything listens.
     */
    private void awaitInstallReceiver() {
        await(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof LingQuanActivity.InstallBroadcastReceiver));
    }

    /**
     * Matches the title text exactly. It returns null when no row has that title, so a wrong title
     * fails at the click with a NullPointerException.
     */
    private View row(String title) {
        ViewGroup list = activity.findViewById(R.id.content);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.title))) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Returns an empty string when the id is missing or is not a TextView, so a mismatch fails as
     * an assertion, not as an exception.
     */
    private static String text(View parent, int id) {
        View v = parent.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /**
     * Ad views are found by their tag anywhere in the window and are null until the ad is shown.
     */
    private View adView(String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    private AlertDialog awaitDialog() {
        return awaitDialog(null);
    }

    /** The latest dialog shown, once it is another one than before. */
    private AlertDialog awaitDialog(AlertDialog before) {
        // Comparing against before makes the wait skip the dialog that is already up, so a
        // follow-up dialog is not mistaken for it.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The next activity started (of this class, when given). */
    private Intent awaitStarted(Class<?> cls) {
        Intent[] found = new Intent[1];
        await(() -> {
            // Each poll takes one intent off the started-activity queue, so intents of other
            // classes started earlier are consumed and dropped.
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && (cls == null || (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())))) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * One looper idle plus a short sleep, with no condition and no time limit. On interrupt it
     * restores the thread's flag instead of failing.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
