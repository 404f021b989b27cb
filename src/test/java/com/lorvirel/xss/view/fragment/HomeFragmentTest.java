/*
 * Tests the home tab through helpers inherited from HomeTestBase. Each test signs in or not, opens
 * the tab and polls with until for state that loads asynchronously from the server. The tests then
 * check the header amounts, the screens the shortcuts start, the news channel URLs loaded into the
 * WebView, and the chain of registration packet and sign-in prompt dialogs. They also check how
 * the tab behaves when the server is down.
 */
package com.lorvirel.xss.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.view.WxLoginActivity;
import com.lorvirel.xss.view.activity.NewsActivity;
import com.lorvirel.xss.view.activity.QianDaoActivity;
import com.lorvirel.xss.view.activity.TiXianActivity;
import com.lorvirel.xss.view.activity.XianJinHongBaoActivity;
import com.lorvirel.xss.view.activity.ZhuanPanActivity;
import com.wlj.wukong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab's header, shortcuts, news channels, registration packet and sign-in prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends HomeTestBase {

    @Test
    public void headerShowsCoinsAndBalanceOfTheSignedInUser() throws Exception {
        signIn();
        noPopups();
        open();
        until("the coins", () -> text(R.id.jinbi).equals("3000"));
        // 3000 coins are shown as ≈0.30元, which is 10000 coins per yuan in this display.
        assertEquals("≈0.30元", text(R.id.money));
        until("the rain entry", () -> view(R.id.hongbaoyu).getVisibility() == View.VISIBLE);
    }

    @Test
    public void signedOutHeaderIsEmptyAndRewardEntriesHidden() {
        open();
        assertEquals("-", text(R.id.jinbi));
        assertEquals("", text(R.id.money));
        // When signed out, these reward entries are INVISIBLE rather than GONE.
        for (int id : new int[]{R.id.hongbaoyu, R.id.qipao_hongbao_float, R.id.qipao_hongbao_float_two, R.id.max_jinbi, R.id.shiwan}) {
            assertEquals(View.INVISIBLE, view(id).getVisibility());
        }
    }

    @Test
    public void shortcutsOpenTheirScreens() throws Exception {
        signIn();
        noPopups();
        open();
        // The 百元 entry appears only after data loads, so the clicks wait for it.
        until("the 百元 entry", () -> view(R.id.baiyuan).getVisibility() == View.VISIBLE);
        view(R.id.qiandao_go).performClick();
        started(QianDaoActivity.class);
        view(R.id.baiyuan).performClick();
        started(XianJinHongBaoActivity.class);
        view(R.id.tixian_go).performClick();
        started(TiXianActivity.class);
        view(R.id.free_phone).performClick();
        Intent wheel = started(ZhuanPanActivity.class);

        // The wheel screen is built from the intent the free_phone shortcut started. Its start
        // button is disabled while the wheel spins, and is enabled again with the ended text after
        // idle() and pass(3).
        ActivityController<ZhuanPanActivity> zp = Robolectric.buildActivity(ZhuanPanActivity.class, wheel).setup();
        View start = zp.get().findViewById(R.id.zhuanpan_start);
        start.performClick();
        assertFalse(start.isEnabled());
        idle();
        pass(3);
        assertTrue(start.isEnabled());
        assertEquals("本次抽奖已结束", zp.get().<android.widget.TextView>findViewById(R.id.zhuanpan_state).getText().toString());
    }

    @Test
    public void shortcutsAskSignedOutUserToLogIn() {
        open();
        // When signed out, each shortcut starts the login screen instead.
        view(R.id.tixian_go).performClick();
        started(WxLoginActivity.class);
        view(R.id.qiandao_go).performClick();
        started(WxLoginActivity.class);
    }

    @Test
    public void newsChannelsSwitchThePageAndForeignLinksOpenTheNewsScreen() throws Exception {
        signIn();
        noPopups();
        open();
        ViewGroup cates = (ViewGroup) view(R.id.cates);
        // Channels arrive from the server, so the test polls until three are in place.
        until("the channels", () -> cates.getChildCount() == 3);
        WebView web = (WebView) view(R.id.webview);
        // Each channel URL has preferscolortheme=light appended. Selecting a channel shows its tag
        // view and hides the tags of the others.
        assertEquals("https://news.example/list?ch=1&preferscolortheme=light", shadowOf(web).getLastLoadedUrl());

        cates.getChildAt(1).performClick();
        assertEquals("https://news.example/list?ch=2&preferscolortheme=light", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, cates.getChildAt(1).findViewById(R.id.tag).getVisibility());
        assertEquals(View.INVISIBLE, cates.getChildAt(0).findViewById(R.id.tag).getVisibility());

        // The all button opens a grid of every channel. Picking an item there hides the grid and
        // loads that channel, here ch=3.
        view(R.id.all).performClick();
        assertEquals(View.VISIBLE, view(R.id.showallcates).getVisibility());
        ViewGroup row = (ViewGroup) ((ViewGroup) view(R.id.allcates)).getChildAt(0);
        assertEquals(3, row.getChildCount());
        row.getChildAt(2).performClick();
        assertEquals(View.GONE, view(R.id.showallcates).getVisibility());
        assertEquals("https://news.example/list?ch=3&preferscolortheme=light", shadowOf(web).getLastLoadedUrl());

        // An article link is intercepted with true and opens NewsActivity. Because the link
        // already has a query, that activity adds the theme parameter with &.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://article.example/a/1?x=1"));
        Intent article = started(NewsActivity.class);
        WebView page = Robolectric.buildActivity(NewsActivity.class, article).setup().get().findViewById(R.id.news_web);
        assertEquals("https://article.example/a/1?x=1&preferscolortheme=light", shadowOf(page).getLastLoadedUrl());
        // With isLogin false, the same kind of link leads to login instead.
        AppConfig.isLogin = false;
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://article.example/a/2");
        started(WxLoginActivity.class);
    }

    @Test
    public void registrationPacketIsClaimedThenTheSignInPromptLeadsToSignIn() throws Exception {
        signIn();
        open();
        // noPopups is not called here, because this test follows the popup chain: the registration
        // packet comes first.
        Dialog packet = dialogWith(R.id.open);
        packet.findViewById(R.id.open).performClick();
        Dialog opened = dialogWith(R.id.jl_tag);
        assertEquals("0.30", text(opened, R.id.jl));
        assertEquals("新人红包已存入您的账户", text(opened, R.id.desc));
        // Claiming adds 3000 coins to the stored 3000, giving 6000. The 0.30 shown matches 10000
        // coins per yuan.
        assertEquals(6000, points());

        // Closing the result dialog brings up the sign-in prompt. Its go button starts the sign-in
        // screen and releases dialogShowing.
        opened.findViewById(R.id.channel).performClick();
        Dialog sign = dialogWith(R.id.verticalRollingView);
        sign.findViewById(R.id.go).performClick();
        started(QianDaoActivity.class);
        assertFalse(AppConfig.dialogShowing);
    }

    @Test
    public void registrationPacketAsksSignedOutUserToLogIn() {
        open();
        Dialog packet = dialogWith(R.id.open);
        packet.findViewById(R.id.open).performClick();
        started(WxLoginActivity.class);
        // For a signed-out user the packet is dismissed, and the flag is cleared, along with the
        // start of the login screen.
        assertFalse(packet.isShowing());
        assertFalse(AppConfig.dialogShowing);
    }

    @Test
    public void failedClaimShowsTheServerMessageAndFreesThePopups() throws Exception {
        signIn();
        open();
        Dialog packet = dialogWith(R.id.open);
        // The server field is changed after the packet dialog appears, so the claim fails. The
        // toast must then carry the server's own message.
        server.user().put("has_reg_reward", 0L);
        packet.findViewById(R.id.open).performClick();
        until("the server's message", () -> "新人红包已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppConfig.dialogShowing);
    }

    @Test
    public void serverDownLeavesTheTabUsableWithoutPopups() {
        signIn();
        // The server is stopped before the tab opens. The test then expects no channels, a WebView
        // still present and no dialog showing.
        server.stop();
        open();
        until("the failed checks", () -> !AppConfig.dialogShowing);
        assertEquals(0, ((ViewGroup) view(R.id.cates)).getChildCount());
        assertNotNull(view(R.id.webview));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
