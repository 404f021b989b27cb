/*
 * Tests the home tab's rewards against the local server, using HomeTestBase helpers. Each test
 * sets server user fields, opens the tab and follows one reward: the red-packet rain, the big
 * coin, a bubble packet or a trial task. Payments are checked through the extras of the
 * DeiFenDialog that gets started, and through the server balance from points(). Ad outcomes are
 * steered with clickAd, TTAdSdk.failNextLoad and install broadcasts. Time is moved with pass, idle
 * and HomeFragment's static fields.
 */
package com.lorvirel.xss.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.view.MainActivity;
import com.lorvirel.xss.view.dialog.DeiFenDialog;
import com.wlj.wukong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab's rewards: red-packet rain, big coin, bubbles, the trial entry and the trial tasks. */
@RunWith(RobolectricTestRunner.class)
public class HomeRewardsTest extends HomeTestBase {

    /**
     * The reward screen is a started DeiFenDialog activity; its intent extras carry the amounts
     * paid.
     */
    private Intent reward() {
        return started(DeiFenDialog.class);
    }

    /**
     * Sets two server user fields before the tab opens, then waits for the rain overlay. After
     * pass(2) the overlay must be gone and the rain dialog found by its hb_bg view.
     */
    private Dialog rainDialog() {
        signIn();
        server.user().put("has_reg_reward", 0L);
        server.user().put("sign_in_status", 1L);
        open();
        until("the rain overlay", () -> view(R.id.hby).getVisibility() == View.VISIBLE);
        assertEquals("可领取", text(R.id.hb_text));
        pass(2);
        assertEquals(View.GONE, view(R.id.hby).getVisibility());
        return dialogWith(R.id.hb_bg);
    }

    @Test
    public void rainOpensAfterItsOverlayAndVideoAndShowsItsResult() {
        Dialog rain = rainDialog();
        assertEquals("今日剩5个红包", text(rain, R.id.desc));
        rain.findViewById(R.id.open).performClick();
        idle();
        pass(3);
        Dialog result = dialogWith(R.id.myjinbi);
        // The result shows 200 coins against an original 100, with the ts_tips row and one coupon.
        // The balance line becomes 3200, which is 3000 + 200, ≈0.32元.
        assertEquals("200", text(result, R.id.jl));
        assertEquals("100", text(result, R.id.o_jl));
        assertEquals(View.VISIBLE, result.findViewById(R.id.ts_tips).getVisibility());
        assertEquals("1", text(result, R.id.txq));
        until("the user's coins", () -> text(result, R.id.myjinbi).equals("3200≈0.32元"));
        result.findViewById(R.id.channel).performClick();
        // After closing, the entry text turns into a countdown containing 分, and the rain flag is
        // cleared.
        until("the countdown to the next rain", () -> text(R.id.hb_text).contains("分"));
        assertFalse(AppConfig.redRainShowing);
    }

    @Test
    public void rainRaisedAfterABiddingVideoShowsTheTotal() {
        Dialog rain = rainDialog();
        // the ad layer keeps the bidding video's id; a failed video claims at once
        PreferenceStore.getInstance(activity).putString("dbiddingtid", "tid-1");
        // Once the video fails, the claim is made at once. It pays 300 coins and 1 coupon, takes
        // the balance from 3000 to 3300 and clears the stored id.
        TTAdSdk.failNextLoad();
        rain.findViewById(R.id.open).performClick();
        Intent reward = reward();
        assertEquals(300, reward.getIntExtra("jinbi", 0));
        assertEquals(1, reward.getIntExtra("tixianquan", 0));
        assertEquals(3300, points());
        assertEquals("", PreferenceStore.getInstance(activity).getString("dbiddingtid"));
    }

    @Test
    public void closingTheRainWaitsForTheNextRound() throws Exception {
        finishTrials(true, "30", "31");
        // The balance is read after finishTrials and before the rain opens. The final assertion
        // then shows that closing the rain and tapping its entry paid nothing.
        long before = points();
        signIn();
        server.user().put("has_reg_reward", 0L);
        server.user().put("sign_in_status", 1L);
        open();
        until("the rain overlay", () -> view(R.id.hby).getVisibility() == View.VISIBLE);
        pass(2);
        dialogWith(R.id.hb_bg).findViewById(R.id.channel).performClick();
        until("the countdown", () -> text(R.id.hb_text).contains("分"));
        // Tapping the entry during the countdown shows a waiting tip, not a new rain.
        view(R.id.hongbaoyu).performClick();
        Dialog wait = dialogWith(R.id.tip);
        assertEquals("红包雨每30分钟一场，记得回来领", text(wait, R.id.tip));
        assertEquals(before, points());
    }

    @Test
    public void bigCoinPaysAfterItsVideo() throws Exception {
        signIn();
        noPopups();
        finishTrials(true, "30", "31");
        long before = points();
        open();
        // The test waits until the big coin is visible and no other popup is showing before it
        // clicks.
        until("the big coin", () -> view(R.id.max_jinbi).getVisibility() == View.VISIBLE && !AppConfig.dialogShowing);
        view(R.id.max_jinbi).performClick();
        idle();
        pass(3);
        // The big coin pays 100 coins, and the server balance grows by the same amount.
        assertEquals(100, reward().getIntExtra("jinbi", 0));
        assertEquals(before + 100, points());
    }

    @Test
    public void bubblePacketOpensAndPaysAfterItsVideo() throws Exception {
        signIn();
        noPopups();
        finishTrials(true, "30", "31");
        open();
        until("the bubble", () -> view(R.id.qipao_hongbao_float_two).getVisibility() == View.VISIBLE && !AppConfig.dialogShowing);
        view(R.id.qipao_hongbao_float_two).performClick();
        Dialog packet = dialogWith(R.id.hb_bg);
        packet.findViewById(R.id.open).performClick();
        idle();
        pass(3);
        Intent reward = reward();
        // The bubble pays 20 coins and 1 coupon, and its packet dialog is dismissed.
        assertEquals(20, reward.getIntExtra("jinbi", 0));
        assertEquals(1, reward.getIntExtra("tixianquan", 0));
        assertFalse(packet.isShowing());
    }

    @Test
    public void trialEntryOpensItsTaskOnTheTaskTab() throws Exception {
        signIn();
        noPopups();
        open();
        until("the trial entry", () -> view(R.id.shiwan).getVisibility() == View.VISIBLE);
        assertEquals("试玩赚金币", text(R.id.shiwan_text));
        view(R.id.shiwan).performClick();
        // Tab index 2 is the task tab. openTaskId keeps 30 so that tab can open the task.
        assertEquals(2, activity.getCurrentTab());
        assertEquals(30, AppConfig.openTaskId);
    }

    @Test
    public void trialEntryOpensItsTaskWhenTheTaskTabWasOpenedBefore() throws Exception {
        signIn();
        noPopups();
        open();
        // Opening the task tab first and returning means the tab already exists when the entry is
        // tapped. It then shows task 30's dialog, with +600, and resets openTaskId to -1.
        MainActivity.switchTab(2);
        idle();
        MainActivity.switchTab(0);
        until("the trial entry", () -> view(R.id.shiwan).getVisibility() == View.VISIBLE);
        view(R.id.shiwan).performClick();
        assertEquals(2, activity.getCurrentTab());
        until("task 30's dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d ->
                d.isShowing() && d.findViewById(R.id.start_shiwan) != null && "+600".equals(text(d, R.id.jine))));
        assertEquals(-1, AppConfig.openTaskId);
    }

    @Test
    public void downloadTrialPaysWhenTheVideoAdWasActedOn() throws Exception {
        signIn();
        noPopups();
        open();
        // Without finishTrials, the first popup is the download trial for +300. Acting on the ad
        // through clickAd and then pass(3) pays 300 with the tip 完成任务.
        Dialog task = dialogWith(R.id.start_shiwan);
        assertEquals("+300", text(task, R.id.jine));
        task.findViewById(R.id.btn).performClick();
        clickAd();
        pass(3);
        Intent reward = reward();
        assertEquals(300, reward.getIntExtra("jinbi", 0));
        assertEquals("完成任务", reward.getStringExtra("tip"));
    }

    @Test
    public void downloadTrialWithoutActingOnTheAdPaysNothing() throws Exception {
        signIn();
        noPopups();
        open();
        dialogWith(R.id.start_shiwan).findViewById(R.id.btn).performClick();
        // Without clickAd, the video ends with a toast and the balance stays at 3000.
        idle();
        pass(3);
        assertEquals("请按要求完成任务", ShadowToast.getTextOfLatestToast());
        assertEquals(3000, points());
    }

    @Test
    public void closedTrialPopupStaysClosedUntilItsTaskIsDone() throws Exception {
        signIn();
        noPopups();
        open();
        dialogWith(R.id.start_shiwan).findViewById(R.id.close).performClick();
        // The wait uses wall-clock time, 1.5 s, for the popup chain to run again. No dialog may
        // show after that.
        long rerun = System.currentTimeMillis() + 1500;
        until("the chain to run again", () -> System.currentTimeMillis() > rerun);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // Completing task 6 directly on the server, then pausing and resuming, brings up the next
        // trial with +500.
        call("POST", "/api/v2/videodown/index", "id=6&ticket=t");
        controller.pause().resume();
        assertEquals("+500", text(dialogWith(R.id.start_shiwan), R.id.jine));
    }

    @Test
    public void videoTrialPaysAfterTheInstalledAppWasPlayed() throws Exception {
        signIn();
        noPopups();
        finishTrials(false);
        open();
        Dialog task = dialogWith(R.id.jine);
        assertEquals("+1000", text(task, R.id.jine));
        task.findViewById(R.id.btn).performClick();
        clickAd();
        // Polls until HomeFragment's install receiver is registered, so the broadcast below has a
        // receiver.
        until("the click ticket", () -> shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.getBroadcastReceiver() instanceof HomeFragment.InstallBroadcastReceiver));
        broadcastInstall();
        pass(3);
        Dialog play = dialogWith(R.id.jinbi_tag);
        assertEquals("金币:1000", text(play, R.id.jinbi_tag));
        assertTrue(text(play, R.id.time).startsWith("已试玩"));

        play.findViewById(R.id.btn).performClick();
        // Before the game is installed, playing fails with a toast. After installGame, the launch
        // intent targets GAME.
        assertEquals("找不到该APP，请勿卸载", ShadowToast.getTextOfLatestToast());

        installGame();
        play.findViewById(R.id.btn).performClick();
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getPackage());
        until("the start ticket", () -> !play.isShowing());
        // The server clock is moved on by 30 so that enough play time counts. The resume then
        // checks it and pays 1000.
        server.advanceClock(30);
        controller.pause().resume();
        assertEquals(1000, reward().getIntExtra("jinbi", 0));
    }

    @Test
    public void installTrialPaysWhenTheAppWasUsedLongEnough() throws Exception {
        signIn();
        noPopups();
        finishTrials(true, "30");
        open();
        Dialog task = dialogWith(R.id.tip);
        assertEquals("+900", text(task, R.id.jine));
        assertEquals(View.VISIBLE, task.findViewById(R.id.tip).getVisibility());
        task.findViewById(R.id.btn).performClick();
        // trialTicket is static and stays empty until the trial's ticket arrives.
        until("the trial ticket", () -> !HomeFragment.trialTicket.isEmpty());
        broadcastInstall();
        // The receiver records the installed package in a static field.
        assertEquals(GAME, HomeFragment.installedPackage);
        pass(3);
        Dialog step = dialogWith(R.id.shiwan_step);
        assertEquals("还差一步◎即可领奖", text(step, R.id.title));
        step.findViewById(R.id.btn).performClick();
        assertEquals("找不到该APP，请勿卸载", ShadowToast.getTextOfLatestToast());
        installGame();
        step.findViewById(R.id.btn).performClick();
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getPackage());
        HomeFragment.foregroundStart -= 60000; // a minute in the app
        controller.pause().resume();
        assertEquals(900, reward().getIntExtra("jinbi", 0));
        assertFalse(step.isShowing());
    }

    @Test
    public void installTrialByUsageTimeAsksForUsageAccessFirst() throws Exception {
        signIn();
        noPopups();
        finishTrials(true);
        AppOpsManager ops = (AppOpsManager) activity().getSystemService(Context.APP_OPS_SERVICE);
        // Setting usage-stats access to MODE_IGNORED makes the trial ask for access first. The
        // dialog's button then opens the usage access settings.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), activity().getPackageName(), AppOpsManager.MODE_IGNORED);
        open();
        dialogWith(R.id.tip).findViewById(R.id.btn).performClick();
        Dialog access = dialogWith(R.id.open_quanxian);
        assertEquals("开启系统权限", text(access, R.id.title));
        access.findViewById(R.id.btn).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Returns the application context, not the activity; the test uses it for the AppOps service
     * and the package name.
     */
    private Context activity() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
