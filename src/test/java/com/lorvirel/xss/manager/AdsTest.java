/*
 * Drives RewardVideoManager, the BaiduCustomerInterstitial and BaiduCustomerNative adapters, and
 * AdBanner, while ServerRule serves the app's requests. recorder appends each RewardVideoCallback
 * event to events as a string. play advances the main looper clock one second at a time until a
 * close or a failure is recorded. Adapters are checked through getCallReports, whose entries name
 * the callback and, for a priced bid, add the price after a colon. Failure paths are forced by
 * calling failNextLoad on the SDK class before the load.
 */
package com.lorvirel.xss.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.util.ArrayMap;
import android.widget.LinearLayout;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.lorvirel.xss.ServerRule;
import com.lorvirel.xss.adn.baidu.BaiduCustomerInterstitial;
import com.lorvirel.xss.adn.baidu.BaiduCustomerNative;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * A bare Activity is enough to host the ads. A new one is built for each test because JUnit
     * creates a fresh instance per test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private RewardVideoManager.RewardVideoCallback recorder() {
        return new RewardVideoManager.RewardVideoCallback() {
            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onAdFailed() {
                events.add("failed");
            }

            @Override
            public void onRewardGranted(ArrayMap<String, Object> result) {
                events.add("reward " + result.get("reward"));
            }
        };
    }

    private void play() {
        // Runs at most five seconds of looper time and stops early once closed or failed is
        // recorded, so an ad that never ends leaves events short instead of hanging the test.
        for (int i = 0; i < 5 && !events.contains("closed") && !events.contains("failed"); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void rewardedVideoPaysItsTicketThenCloses() {
        // A one-element array lets the anonymous callback hand the ticket out, since a captured
        // local must be effectively final.
        String[] ticket = new String[1];
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                ticket[0] = String.valueOf(data.get("ticket"));
            }
        }).execute("https://task-api.example/api/v2/zhuan/video", "type=1");
        ServerRule.await(() -> ticket[0] != null);
        // Points are read before playing so the last assertion can show that the reward raised
        // them on the server.
        long before = ((Number) rule.server.user().get("point")).longValue();

        RewardVideoManager.getInstance().requestRewardVideo(activity, 9, ticket[0], recorder());
        play();
        // Waits for both events. The assertions below then fix the order: close first, reward
        // second.
        ServerRule.await(() -> events.size() == 2);

        assertEquals("closed", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("reward "));
        assertTrue(((Number) rule.server.user().get("point")).longValue() > before);
    }

    @Test
    public void failedLoadReachesOnAdFailed() {
        // Makes the next rewarded-video load fail, so only onAdFailed fires and play stops after
        // its first second.
        TTAdSdk.failNextLoad();
        RewardVideoManager.getInstance().requestRewardVideo(activity, 1, "", recorder());
        play();
        assertEquals(List.of("failed"), events);
    }

    @Test
    public void interstitialAdapterReportsItsPriceOrNoAd() {
        BaiduCustomerInterstitial bidding = new BaiduCustomerInterstitial();
        // Bidding type 1 makes the load report a price. The price follows
        // ExpressInterstitialAd.ECPM_LEVEL, so the value "100" gives callLoadSuccess:100.0.
        bidding.setBiddingType(1);
        bidding.load(activity, new AdSlot.Builder().build(), new MediationCustomServiceConfig("slot-1"));
        ServerRule.await(() -> !bidding.getCallReports().isEmpty());
        assertTrue(bidding.getCallReports().get(0), bidding.getCallReports().get(0).equals("callLoadSuccess:100.0"));

        BDAdConfig.failNextLoad();
        // This one keeps the default bidding type. Its failure comes only from
        // BDAdConfig.failNextLoad, so the report starts with callLoadFail.
        BaiduCustomerInterstitial none = new BaiduCustomerInterstitial();
        none.load(activity, new AdSlot.Builder().build(), new MediationCustomServiceConfig("slot-1"));
        ServerRule.await(() -> !none.getCallReports().isEmpty());
        assertTrue(none.getCallReports().get(0), none.getCallReports().get(0).startsWith("callLoadFail"));

        ExpressInterstitialAd.ECPM_LEVEL = ""; // a bidding ad without a price still loads
        // ECPM_LEVEL is a static field shared with every later test in the same run, so the
        // finally block restores it even when an assertion fails.
        try {
            BaiduCustomerInterstitial unpriced = new BaiduCustomerInterstitial();
            unpriced.setBiddingType(1);
            unpriced.load(activity, new AdSlot.Builder().build(), new MediationCustomServiceConfig("slot-1"));
            ServerRule.await(() -> !unpriced.getCallReports().isEmpty());
            assertEquals("callLoadSuccess", unpriced.getCallReports().get(0));
        } finally {
            ExpressInterstitialAd.ECPM_LEVEL = "100";
        }
    }

    @Test
    public void nativeAdapterHandsBackOneAdPerResponse() {
        // The loader lists one ad per response in getLoadedAds, carrying the bid price of 100.0.
        // render reports callAdShow asynchronously, hence the await. A click on the express view
        // reports callAdClick at once, so it is checked without waiting.
        BaiduCustomerNative loader = new BaiduCustomerNative();
        loader.setBiddingType(1);
        loader.load(activity, new AdSlot.Builder().setImageAcceptedSize(600, 300).build(), new MediationCustomServiceConfig("slot-2"));
        ServerRule.await(() -> !loader.getCallReports().isEmpty());
        assertEquals(1, loader.getLoadedAds().size());
        assertEquals(100.0, loader.getLoadedAds().get(0).getBiddingPrice(), 0.001);
        loader.getLoadedAds().get(0).render();
        ServerRule.await(() -> loader.getLoadedAds().get(0).getCallReports().contains("callAdShow"));
        loader.getLoadedAds().get(0).getExpressView().performClick();
        assertTrue(loader.getLoadedAds().get(0).getCallReports().contains("callAdClick"));
    }

    @Test
    public void bannerFillsItsContainer() {
        LinearLayout container = new LinearLayout(activity);
        // The banner fills its container asynchronously, and any child view counts as filled.
        new AdBanner(activity).load(container);
        ServerRule.await(() -> container.getChildCount() > 0);
    }
}
