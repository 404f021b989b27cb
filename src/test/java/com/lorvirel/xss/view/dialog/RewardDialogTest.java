/*
 * Tests RewardDialog.show against the local ApiServer provided by ServerRule. setUp stores a
 * token, starts MainActivity and waits until the app reports a login and user info. show() calls
 * RewardDialog, takes the DeiFenDialog activity it started, drives its lifecycle and stops the
 * halo animation. The tests then check the amounts and image shown, the countdown-gated close and
 * its server report, and the watch-a-video double payment. Timers are advanced through the main
 * looper's clock.
 */
package com.lorvirel.xss.view.dialog;

import static com.lorvirel.xss.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.xss.ServerRule;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.view.MainActivity;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.wlj.wukong.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RewardDialogTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private ApiServer server;
    private MainActivity host;
    /**
     * Counts onClose calls, so tests can assert that the listener fires exactly once even after
     * repeated clicks.
     */
    private int closed;

    /** Lets the main looper's clock run on, for timers and the stand-in video. */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Before
    public void setUp() {
        server = rule.server;
        // AppConfig is static state that outlives a test. Clearing userInfo makes the await below
        // wait for this activity's own login instead of passing on a value left over from an
        // earlier test.
        AppConfig.userInfo = null;
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString(PreferenceStore.TOKEN, "t");
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppConfig.isLogin && AppConfig.userInfo != null);
    }

    private DeiFenDialog show(int fanbei, int coin, float suipian, int coupon, String ticket, String tip) {
        RewardDialog.getInstance().show(host, fanbei, coin, suipian, coupon, ticket, tip, new RewardDialog.RewardDialogListener() {
            @Override
            public void onClose() {
                closed++;
            }
        });
        // The reward is shown by starting an activity, not a Dialog. The started Intent is
        // replayed into buildActivity so that its extras reach the screen.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(DeiFenDialog.class.getName(), started.getComponent().getClassName());
        // Under Robolectric the halo's endless rotation runs the main looper's clock on by a turn
        // whenever the looper idles, so it is stopped (and the screen is not drawn).
        DeiFenDialog d = Robolectric.buildActivity(DeiFenDialog.class, started).create().start().postCreate(null).resume().get();
        // Asserts that the rotation was started before clearing it.
        assertNotNull(d.findViewById(R.id.guanghuan).getAnimation());
        d.findViewById(R.id.guanghuan).clearAnimation();
        return d;
    }

    private static String text(DeiFenDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void rewardOpensDeiFenDialogWithItsAmountsAndBalance() {
        // fanbei 0 keeps the double button hidden. Coins 50, fragments 0.5 and coupons 2 are each
        // shown with a leading plus.
        DeiFenDialog d = show(0, 50, 0.5f, 2, "", "恭喜完成任务");

        assertTrue(AppConfig.dialogShowing);
        assertEquals("+50", text(d, R.id.jinbi));
        assertEquals("+0.5", text(d, R.id.suipian));
        assertEquals("+2", text(d, R.id.tixianquan));
        assertEquals("恭喜完成任务", text(d, R.id.tip));
        assertEquals(View.VISIBLE, d.findViewById(R.id.show_tixianquan).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.fanbei).getVisibility());
        // In these tests, three nonzero amounts give deifen_7, while coupons alone give deifen_3
        // in the next test.
        assertEquals(R.drawable.deifen_7, shadowOf(((ImageView) d.findViewById(R.id.tag_img)).getDrawable()).getCreatedFromResId());
        // The balance row appears only after an asynchronous fetch, so the test polls for it. 3000
        // is the server user's stored balance.
        await(() -> d.findViewById(R.id.show_myjinbi).getVisibility() == View.VISIBLE);
        assertEquals("我的金币：3000", text(d, R.id.myjinbi_tag));
        assertEquals("集齐100枚手机碎片兑换手机", text(d, R.id.suipian_tip));
    }

    @Test
    public void oneAwardPicksItsImageAndSkipsTheBalance() {
        DeiFenDialog d = show(0, 0, 0f, 3, "", "");

        assertEquals(R.drawable.deifen_3, shadowOf(((ImageView) d.findViewById(R.id.tag_img)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, d.findViewById(R.id.show_jinbi).getVisibility());
        // Running the looper's pending tasks gives any balance fetch the chance to show its row;
        // the row must still be GONE when only coupons are awarded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, d.findViewById(R.id.show_myjinbi).getVisibility());
    }

    @Test
    public void closeAfterCountdownReportsAndCallsTheListener() {
        DeiFenDialog d = show(0, 10, 0f, 0, "", "");
        TextView channel = (TextView) d.findViewById(R.id.channel);

        // After one idle the countdown shows its starting value of 3s.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3s", channel.getText().toString());
        // Neither back nor the countdown button closes the screen before the countdown ends.
        d.onBackPressed();
        channel.performClick();
        // One second of looper time brings the countdown to 2s, and the back press and click above
        // have not finished the screen.
        idle(1);
        assertEquals("2s", channel.getText().toString());
        assertFalse(d.isFinishing());

        // Three more seconds take the total to four, past the 3 s countdown, so the button text
        // empties and the button becomes a close button.
        idle(3);
        assertEquals("", channel.getText().toString());
        // Two clicks are made, but closed must reach 1 and the server must see sync_18 exactly
        // once, so the close path runs only once.
        channel.performClick();
        channel.performClick();
        await(() -> closed == 1);

        assertTrue(d.isFinishing());
        assertFalse(AppConfig.dialogShowing);
        assertEquals(1, server.seen("sync_18"));
    }

    @Test
    public void closeStillClosesWhenTheReportFails() {
        DeiFenDialog d = show(0, 10, 0f, 0, "", "");
        // Stopping the server before the countdown ends makes the close report fail. The screen
        // must still finish, and the listener must still be called.
        server.stop();

        idle(4);
        d.findViewById(R.id.channel).performClick();
        await(() -> closed == 1);

        assertTrue(d.isFinishing());
        assertFalse(AppConfig.dialogShowing);
    }

    /** A doubling ticket as a reward reply hands it out (the Alipay task, 16: 120 coins). */
    private String doubleTicket() {
        String[] ticket = new String[1];
        // Calls the done endpoint directly with id=16 and keeps the ticket from the reply. await
        // polls until the callback has stored it.
        new HttpRequest(host, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                ticket[0] = String.valueOf(data.get("ticket"));
            }
        }).execute("https://server.example/api/v2/zhuan/done", "id=16");
        await(() -> ticket[0] != null);
        return ticket[0];
    }

    @Test
    public void doubleButtonPlaysAVideoAndPaysTheClaimAgain() {
        // fanbeiText is static, and the double button's label is read from it.
        AppConfig.fanbeiText = "看视频翻倍";
        String ticket = doubleTicket();
        // The balance is read from the server record right before the screen opens, so the later
        // assertion measures only the doubling payment.
        long before = ((Number) server.user().get("point")).longValue();
        DeiFenDialog d = show(1, 120, 0f, 0, ticket, "");
        assertEquals("看视频翻倍", text(d, R.id.fanbei_text));
        assertEquals(View.VISIBLE, d.findViewById(R.id.fanbei).getVisibility());

        d.findViewById(R.id.fanbei).performClick();
        // Three seconds of looper time let the video's timers run to completion. The test then
        // waits for the double button to hide, which marks the second claim as done.
        idle(3);
        await(() -> d.findViewById(R.id.fanbei).getVisibility() == View.GONE);

        // The coin text stays at +120 while the server balance grows by 120, so the claim is paid
        // once more on the server.
        assertEquals("+120", text(d, R.id.jinbi));
        assertEquals(before + 120, ((Number) server.user().get("point")).longValue());
        assertFalse(d.isFinishing());
    }

    @Test
    public void failedDoubleVideoLeavesTheRewardAsItWas() {
        String ticket = doubleTicket();
        long before = ((Number) server.user().get("point")).longValue();
        DeiFenDialog d = show(1, 120, 0f, 0, ticket, "");

        // The next video load fails. The double button must stay visible, and the server balance
        // must not change.
        TTAdSdk.failNextLoad();
        d.findViewById(R.id.fanbei).performClick();
        idle(3);
        // A further idle runs any callbacks posted by the failure before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, d.findViewById(R.id.fanbei).getVisibility());
        assertEquals("+120", text(d, R.id.jinbi));
        assertEquals(before, ((Number) server.user().get("point")).longValue());
    }
}
