/*
 * Exercises HttpRequest and HttpCallback against the ApiServer that ServerRule starts before each
 * test, with AppConfig.serverHost pointing requests at it. Each callback records into got when its
 * reply is delivered on the main looper, and ServerRule.await idles that looper until got is
 * filled. The cases cover a sign-in through WXEntryActivity, an error code from the server, an
 * unreachable host, and the Java types of the parsed reply fields.
 */
package com.lorvirel.xss.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.ArrayMap;

import com.lorvirel.xss.ServerRule;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.view.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wlj.wukong.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Filled from main-looper callbacks; a new list per test because JUnit builds a fresh instance
     * for each test method.
     */
    private final List<Object> got = new ArrayList<>();

    @Test
    public void weChatReplySignsInAndLoadsTheUser() {
        Robolectric.buildActivity(MainActivity.class).setup();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        resp.state = "wkck240607_login";
        entry.onResp(resp);
        ServerRule.await(() -> AppConfig.userInfo != null);
        assertTrue(AppConfig.isLogin);
        // The uuid must match the user the server holds, which shows the user info came from this
        // server's reply.
        assertEquals(rule.server.user().get("uuid"), AppConfig.userInfo.get("uuid"));
        // A non-empty stored token shows the sign-in saved its credentials, not only the in-memory
        // AppConfig fields.
        assertTrue(!PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getString(PreferenceStore.TOKEN).isEmpty());
    }

    @Test
    public void failureReplyReachesOnErrorAndShowsItsMessage() {
        new HttpRequest(RuntimeEnvironment.getApplication(), new HttpCallback() {
            @Override
            public void onError(ArrayMap<String, Object> reply, Context context) {
                got.add(reply.get("code"));
                // Calling super keeps the default error handling, which the toast assertion below
                // depends on.
                super.onError(reply, context);
            }
        }, "GET").execute("https://task-api.example/api/v2/no/such/path", null);
        ServerRule.await(() -> !got.isEmpty());
        assertEquals(40400, got.get(0));
        assertEquals("unknown path /api/v2/no/such/path", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownReachesOnError() {
        // Port 1 on the loopback address has nothing listening, so the connection fails and the
        // no-argument onError runs, not the overload that takes a reply.
        AppConfig.serverHost = "http://127.0.0.1:1";
        new HttpRequest(RuntimeEnvironment.getApplication(), new HttpCallback() {
            @Override
            public void onError() {
                got.add("down");
            }
        }).execute("https://server.example/api/v2/user/info", "a=1");
        ServerRule.await(() -> !got.isEmpty());
        assertEquals("down", got.get(0));
    }

    @Test
    public void numbersAndListsArriveAsTheCodeReadsThem() {
        new HttpRequest(RuntimeEnvironment.getApplication(), new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                got.add(data);
            }
        }, "GET").execute("https://api.example/api/v2/cash/exchange", null);
        ServerRule.await(() -> !got.isEmpty());
        ArrayMap<?, ?> data = (ArrayMap<?, ?>) got.get(0);
        // Whole-number values arrive as Integer, arrays as ArrayList, and objects inside arrays as
        // ArrayMap.
        assertTrue(data.get("ticket") instanceof Integer);
        assertTrue(data.get("items") instanceof ArrayList);
        assertTrue(((ArrayList<?>) data.get("items")).get(0) instanceof ArrayMap);
    }
}
