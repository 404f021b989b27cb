/*
 * Drives the withdrawal screen in Robolectric against the ServerRule server, after signing in with
 * the user values each test puts on that server. The open helper writes those values to the
 * server's user, stores a token, and waits for the app's signed-in copy of the user to match. It
 * then builds TiXianActivity and waits for the amount grid to fill. Tests tap tiles and the
 * withdraw button, then check the latest AlertDialog, the latest toast, started intents and the
 * server's user map. AppConfig's static fields are reset before each test, and the screen is taken
 * down after it.
 */
package com.lorvirel.xss.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirel.xss.ServerRule;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.view.dialog.DeiFenDialog;
import com.lorvirel.xss.view.dialog.TipsDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wlj.wukong.R;
import com.wlj.wukong.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The withdrawal screen on the server stand-in, signed in. The home tab's tixian_go starts this screen; here the
 * tests start it directly (the home tab joins the build on its own).
 */
@RunWith(RobolectricTestRunner.class)
public class TiXianActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Kept so tearDown can end the screen's lifecycle; it stays null if a test fails inside open
     * before the build.
     */
    private ActivityController<TiXianActivity> controller;

    @Before
    public void setUp() {
        // These AppConfig statics outlive a single test, so each test starts with no cached user,
        // no pending bind state and no download task id.
        AppConfig.userInfo = null;
        AppConfig.wxBindState = "";
        AppConfig.vdownId = 0;
    }

    @After
    public void tearDown() {
        // The null check covers a test that failed before open built the screen.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void withdrawTakesThePointsAndShowsTheResult() {
        // With 5000 points, the preselected amount costs 3000 points, and the button uses its
        // active image.
        TiXianActivity a = open("has_wechat", 1L, "sign_in_days", 1L, "point", 5000L);
        assertEquals("3000", text(a, R.id.tixian_jinbi));
        assertEquals(R.drawable.tixian_btn, resId(a.findViewById(R.id.tixian)));

        a.findViewById(R.id.tixian).performClick();
        // Withdrawal runs through the server, so the test polls until the result dialog reports
        // that the request succeeded.
        ServerRule.await(() -> dialogText(R.id.title).equals("提现申请成功"));
        assertEquals("0.3", dialogText(R.id.money));
        assertEquals("预计需10秒", dialogText(R.id.time));
        // The server took 3000 of the 5000 points, leaving 2000.
        assertEquals(2000L, rule.server.user().get("point"));
        // The screen's balance updates only after the reply, so it is awaited. The 2000 points are
        // shown as about 0.20 yuan, the same rate as 3000 points for 0.3 yuan.
        ServerRule.await(() -> text(a, R.id.jinbi).equals("2000"));
        assertEquals("≈0.20元", text(a, R.id.money));
    }

    @Test
    public void payoutIsCheckedAgainAndShownPaid() {
        TiXianActivity a = open("has_wechat", 1L, "sign_in_days", 1L);
        a.findViewById(R.id.tixian).performClick();
        ServerRule.await(() -> dialogText(R.id.title).equals("提现申请成功"));
        // Kept so the test can tell when the payout check replaces this dialog with a new one.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

        // The first check comes 6 s after the dialog opens.
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        // The new dialog says 0.3 yuan has been paid to WeChat and hides the expected-time line.
        assertEquals("0.3元已打款到微信，请查收", dialogText(R.id.showmsg));
        assertEquals(View.GONE, dialog().findViewById(R.id.time).getVisibility());
        assertFalse(first.isShowing());
        // Once the payout is seen as paid, the screen has no polling timer left.
        assertTrue(a.pollTimer == null);

        // The channel button in the paid dialog closes it.
        dialog().findViewById(R.id.channel).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void gridShowsThreeSectionsAndLockedAmountShowsItsPopup() {
        // The nickname set here is what the bound-account line shows.
        TiXianActivity a = open("has_wechat", 1L, "nickname", "小明");
        assertEquals(View.VISIBLE, a.findViewById(R.id.huodong).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.changgui).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.xiazai).getVisibility());
        assertEquals("提现微信账号：小明", text(a, R.id.wx_username));
        // Because the user is bound, the go_wx prompt is hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.go_wx).getVisibility());

        // Tile 1 is a locked amount: tapping it shows the unlock popup rather than selecting it,
        // and its go button hides the popup again.
        tile(a, 1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tixian_jiesuo).getVisibility());
        a.findViewById(R.id.tixian_jiesuo_go).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.tixian_jiesuo).getVisibility());
    }

    @Test
    public void regularAmountShowsItsProgressAndTooFewPointsSayBalanceShort() {
        // today_point feeds the progress that the regular amount's task panel shows.
        TiXianActivity a = open("has_wechat", 1L, "today_point", 1200L);
        tile(a, 2).performClick();
        // The panel is looked up by its tag inside cg_tx, once tile 2 has been picked.
        View panel = a.findViewById(R.id.cg_tx).findViewWithTag("cg_task_0");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.show_pro).getVisibility());
        assertEquals("1200", ((TextView) panel.findViewById(R.id.tixian_task_cur_pro)).getText().toString());
        assertEquals("去赚币", ((TextView) panel.findViewById(R.id.btn)).getText().toString());
        // The withdraw button turns grey when the picked amount can't be taken yet. Tapping it
        // only gives the balance-short toast.
        assertEquals(R.drawable.tixian_btn_hui, resId(a.findViewById(R.id.tixian)));

        a.findViewById(R.id.tixian).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingPickedAsksToPick() {
        TiXianActivity a = open("has_wechat", 1L);
        // Tile 0 leaves no amount picked, so the cost reads 0 and withdraw asks the user to choose
        // an amount first.
        tile(a, 0).performClick();
        assertEquals("0", text(a, R.id.tixian_jinbi));
        a.findViewById(R.id.tixian).performClick();
        assertEquals("请先选择提现金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notBoundAsksToBindAndBindNeedsWechat() {
        // No values are put, so the user is not bound and withdraw asks to bind WeChat first.
        TiXianActivity a = open();
        a.findViewById(R.id.tixian).performClick();
        assertTrue(message().contains("请先绑定提现微信号"));
        // No WeChat package is installed, so binding fails with a toast and leaves the bind state
        // as setUp left it.
        clickButton("去绑定");
        assertEquals("绑定失败，请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppConfig.wxBindState);
    }

    @Test
    public void bindSendsTheAuthAndTheReplyBindsWechat() throws Exception {
        // Must run before the tap, so the SDK finds WeChat and sends the auth request.
        installWechat();
        TiXianActivity a = open();
        a.findViewById(R.id.bindwx).performClick();
        // The bind state is a fixed prefix followed by nine digits.
        assertTrue(AppConfig.wxBindState.matches("wkck240607_bind_\\d{9}"));

        // Plays WeChat's reply: a response carrying the same state the screen stored, which the
        // entry activity passes on to bind the account.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "bind-code";
        resp.state = AppConfig.wxBindState;
        entry.onResp(resp);
        // Waits for both sides: the server marks the user bound, and the app's cached user reads
        // has_wechat as 1.
        ServerRule.await(() -> Long.valueOf(1).equals(rule.server.user().get("has_wechat")) && AppConfig.userInfo != null
                && a.parseint(AppConfig.userInfo.get("has_wechat")) == 1);

        // The nickname is read again only when the screen resumes, so a pause and resume is needed
        // before it shows.
        controller.pause().resume();
        ServerRule.await(() -> text(a, R.id.wx_username).equals("提现微信账号：微信用户"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.go_wx).getVisibility());
    }

    @Test
    public void unmetSignConditionIsMetOnTheSignInScreenAndItsOkResultCloses() {
        // sign_in_days is left unset, so the sign-in condition for 0.3 yuan is unmet and the
        // explanation dialog comes up instead of a withdrawal.
        TiXianActivity a = open("has_wechat", 1L);
        a.findViewById(R.id.tixian).performClick();
        assertEquals("提现0.3元说明", title());
        assertEquals("签到1天即可提现0.3元", message());
        clickButton("去签到");
        // The sign-in screen is started for a result, which is what lets its result reach this
        // screen later.
        Intent sign = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(QianDaoActivity.class.getName(), sign.getComponent().getClassName());

        QianDaoActivity q = Robolectric.buildActivity(QianDaoActivity.class, sign).setup().get();
        while (shadowOf(q).getNextStartedActivity() != null) ; // the screens started before
        // The queue was emptied on the line before, so the next intent awaited below is the reward
        // dialog, not one the sign-in screen started while opening.
        q.findViewById(R.id.qiandao_sign).performClick();
        Intent reward = awaitStarted(q);
        assertEquals(DeiFenDialog.class.getName(), reward.getComponent().getClassName());
        // Signing in pays 100 coins, raises sign_in_days to 1 on the server, and sets RESULT_OK.
        assertEquals(100, reward.getIntExtra("jinbi", 0));
        assertEquals(1L, rule.server.user().get("sign_in_days"));
        assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
        // A second tap on the same day is refused with the done-today toast.
        q.findViewById(R.id.qiandao_sign).performClick();
        ServerRule.await(() -> "今日已完成".equals(ShadowToast.getTextOfLatestToast()));

        // Hands the sign-in screen's OK result back to the withdrawal screen, which then closes
        // itself.
        shadowOf(a).receiveResult(sign, shadowOf(q).getResultCode(), new Intent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void couponExplanationOpensTheCouponScreenAndRecordsOpen() {
        TiXianActivity a = open("has_wechat", 1L);
        // The coupon button opens an explanation dialog. Its positive button starts the coupon
        // screen for a result.
        a.findViewById(R.id.mytixianquan).performClick();
        assertEquals("什么是提现券？", title());
        clickButton("领提现券");
        assertEquals(LingQuanActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The records button opens DetailActivity with act set to tixian.
        a.findViewById(R.id.tixian_jilu).performClick();
        Intent records = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("tixian", records.getStringExtra("act"));
    }

    @Test
    public void pointsShortOnTheServerShowsItsNotice() {
        TiXianActivity a = open("has_wechat", 1L, "sign_in_days", 1L);
        // Points are cut after the app has signed in, so the screen's check passes locally and the
        // server refuses. The notice names the gap: 3000 − 100 = 2900 coins.
        rule.server.user().put("point", 100L);
        a.findViewById(R.id.tixian).performClick();
        Intent tips = awaitStarted(a);
        assertEquals(TipsDialog.class.getName(), tips.getComponent().getClassName());
        assertEquals("提示", tips.getStringExtra("title"));
        assertEquals("金币不足，还差2900金币", tips.getStringExtra("message"));
    }

    @Test
    public void conditionUnmetOnTheServerShowsTheTaskTip() {
        TiXianActivity a = open("has_wechat", 1L, "sign_in_days", 1L);
        // The condition is changed only on the server, so the server's refusal brings up the same
        // sign-in explanation as a local check would.
        rule.server.user().put("sign_in_days", 0L);
        a.findViewById(R.id.tixian).performClick();
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("提现0.3元说明", title());
        assertEquals("去签到", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The refused withdrawal takes no points.
        assertEquals(3000L, rule.server.user().get("point"));
    }

    @Test
    public void downloadUnmetOnTheServerSendsToTheDownloadTask() {
        // The download flag and 30000 points are enough for tile 4 locally; the flag is then
        // cleared on the server before the tap.
        TiXianActivity a = open("has_wechat", 1L, "tixian_download", 1L, "point", 30000L);
        tile(a, 4).performClick();
        rule.server.user().put("tixian_download", 0L);
        a.findViewById(R.id.tixian).performClick();
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("温馨提示", title());
        // The go button sets the download task id to 6, returns RESULT_OK and closes the screen.
        clickButton("去完成");
        assertEquals(6, AppConfig.vdownId);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void notBoundOnTheServerShowsItsNotice() {
        TiXianActivity a = open("has_wechat", 1L, "sign_in_days", 1L);
        // Only the server sees the account as unbound. The notice's OK button just closes the
        // dialog and leaves the screen open.
        rule.server.user().put("has_wechat", 0L);
        a.findViewById(R.id.tixian).performClick();
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("温馨提示", title());
        assertEquals("请先绑定提现微信号", message());
        clickButton("好的");
        assertFalse(a.isFinishing());
    }

    // ---------- helpers ----------

    /** Signs in with these user values on the stand-in and opens the screen once its grid is loaded. */
    private TiXianActivity open(Object... values) {
        // values must come in key, value pairs, with each key a String; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i += 2) rule.server.user().put((String) values[i], values[i + 1]);
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString(PreferenceStore.TOKEN, "t");
        // Compares as strings because the server's value and the cached value may be boxed
        // differently. The match shows the app has fetched this user after the values were put.
        ServerRule.await(() -> AppConfig.isLogin && AppConfig.userInfo != null
                && String.valueOf(rule.server.user().get("point")).equals(String.valueOf(AppConfig.userInfo.get("point"))));
        controller = Robolectric.buildActivity(TiXianActivity.class).setup();
        TiXianActivity a = controller.get();
        // The screen is usable only once its amount grid has been built from the server reply.
        ServerRule.await(() -> ((LinearLayout) a.findViewById(R.id.xz_tx)).getChildCount() > 0);
        return a;
    }

    private static View tile(TiXianActivity a, int index) {
        // Tiles carry their Integer index as tag, and findViewWithTag compares tags with equals.
        return a.findViewById(R.id.tixian_view).findViewWithTag(index);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int resId(View image) {
        // Gives the drawable resource the ImageView was built from, so tests can tell the active
        // button image from the grey one.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static Window dialog() {
        return ShadowAlertDialog.getLatestAlertDialog().getWindow();
    }

    private static String dialogText(int id) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string when there is no dialog or no such text view, so await conditions
        // can poll before a dialog exists without throwing.
        View v = d == null ? null : d.getWindow().findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private static String title() {
        // String.valueOf turns a missing title into the string null rather than throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private static String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static void clickButton(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the label first, so a different dialog than expected fails clearly instead of
        // being clicked.
        assertEquals(text, d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, such as toasts and activity starts,
        // before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent awaitStarted(Activity a) {
        Intent[] got = new Intent[1];
        // A one-slot array holds the intent, since the lambda can't assign a local. Each poll
        // takes the intent off the queue.
        ServerRule.await(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }

    /** WeChat as installed on the device: the package with the certificate the WeChat SDK checks for. */
    private static void installWechat() throws Exception {
        // Reads the SDK's private signature constant by reflection, so the test carries no copy of
        // the certificate.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature((String) f.get(null))};
        // Registers the package with Robolectric's package manager, so WeChat counts as installed
        // for the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
