/*
 * Tests ShareDialog against the local ApiServer and a fake WeChat install. installWechat registers
 * a com.tencent.mm package whose signature matches the one the WeChat SDK checks. sent() turns a
 * started intent back into a SendMessageToWX.Req so its fields can be inspected. The tests cover
 * sharing to a chat and to the timeline, judging the share result after WXEntryActivity gets a
 * response, the toast shown when WeChat is absent, and the help variant that copies the link.
 */
package com.lorvirel.xss.view.dialog;

import static com.lorvirel.xss.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvirel.xss.ServerRule;
import com.lorvirel.xss.config.AppConfig;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.wlj.wukong.R;
import com.wlj.wukong.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() {
        server = rule.server;
        // shareTag is static. Resetting it keeps one test from seeing the tag a share in another
        // test left behind.
        AppConfig.shareTag = "";
        app = RuntimeEnvironment.getApplication();
    }

    /** WeChat "installed": a com.tencent.mm package signed with the certificate the WeChat SDK checks for. */
    private void installWechat() throws Exception {
        // The signature is read by reflection from the SDK's own constant, so the fake package
        // passes the SDK's installed check. Without it the SDK treats WeChat as absent, as in
        // withoutWechatTheButtonsOnlySaySo.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature((String) f.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    /**
     * Fails with a message when no request was started. Otherwise it rebuilds the request from the
     * intent's extras.
     */
    private static SendMessageToWX.Req sent(Intent intent) {
        assertNotNull("no request went to WeChat", intent);
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return new SendMessageToWX.Req(intent.getExtras());
    }

    @Test
    public void buttonsWaitForTheThumbnailThenShareToWechat() throws Exception {
        installWechat();
        ActivityController<ShareDialog> c = Robolectric.buildActivity(ShareDialog.class).setup();
        ShareDialog d = c.get();
        View wechat = d.findViewById(R.id.wechat);

        // A click made before the share data is ready starts nothing.
        wechat.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Clicks again on every poll until a start appears. peek leaves the intent in place, so
        // getNextStartedActivity below consumes it.
        await(() -> {
            wechat.performClick();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        SendMessageToWX.Req req = sent(shadowOf(app).getNextStartedActivity());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("一起来领现金红包", req.message.title);
        assertEquals("帮我点一下，我们都能领现金", req.message.description);
        assertEquals(server.baseUrl() + "/share?uuid=100001", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
        // The tag is set when the request is sent, and is cleared once the result has been judged
        // below.
        assertEquals("wkck240607_share", AppConfig.shareTag);

        // WeChat answers through WXEntryActivity; back on the screen the share is judged.
        new WXEntryActivity().onResp(new SendMessageToWX.Resp());
        c.pause().resume();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppConfig.shareTag);

        // The second button sends to the timeline scene. A response with ERR_USER_CANCEL is then
        // judged as a failed share on the next resume.
        d.findViewById(R.id.pyq).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent(shadowOf(app).getNextStartedActivity()).scene);
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        new WXEntryActivity().onResp(cancelled);
        c.pause().resume();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWechatTheButtonsOnlySaySo() {
        ShareDialog d = Robolectric.buildActivity(ShareDialog.class).setup().get();
        // Lets the screen's start-up tasks run. Without WeChat the click starts nothing, shows the
        // install toast and leaves the tag empty.
        shadowOf(Looper.getMainLooper()).idle();

        d.findViewById(R.id.pyq).performClick();

        assertEquals("分享失败，请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", AppConfig.shareTag);
    }

    @Test
    public void helpVariantCopiesTheLinkAndCloses() {
        // The zhuli extra switches the screen to its help variant, with its own title and
        // description.
        Intent intent = new Intent(app, ShareDialog.class).putExtra("zhuli", "1");
        ShareDialog d = Robolectric.buildActivity(ShareDialog.class, intent).setup().get();
        assertEquals("邀请好友助力", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.zhuli_desc).getVisibility());
        String[] copied = new String[1];
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link comes from the server, so the test clicks copy on every poll until the
        // clipboard holds the share text.
        await(() -> {
            d.findViewById(R.id.lianjie).performClick();
            copied[0] = String.valueOf(cm.getPrimaryClip().getItemAt(0).getText());
            return copied[0].startsWith("一起来领现金红包");
        });

        // The copied text is the title followed directly by the share URL, with no separator.
        assertEquals("一起来领现金红包" + server.baseUrl() + "/share?uuid=100001", copied[0]);
        // Back does not close the screen; only the channel button finishes it.
        d.onBackPressed();
        assertTrue(!d.isFinishing());
        d.findViewById(R.id.channel).performClick();
        assertTrue(d.isFinishing());
    }
}
