/*
 * Drives three ad adapters under Robolectric from a main method. Each adapter is created by class
 * name through reflection, cast to its GroMore custom loader type, started, and waited on until it
 * has reported something. One Activity, built first, is passed to every step and at the end gets a
 * FrameLayout that holds the native ads' views. The main looper is idled by hand, because under
 * Robolectric work posted to the main thread runs only when the test idles it.
 */
package com.lorvirel.xss;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.HashMap;

/**
 * Does the mediation host's part for the Baidu adapters, as GroMore would: loads them by class name,
 * initialises the network, then loads and shows an interstitial and native ads, printing what each
 * adapter reported. Not a test: mvn -q test-compile exec:java -Dexec.mainClass=com.lorvirel.xss.AdapterExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {

    public static void main(String[] args) {
        // Makes Robolectric instrument the Android classes itself instead of using
        // pre-instrumented jars; set before the runner is created so it takes effect.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Runs the test method through the Robolectric runner named in @RunWith, outside Maven's
        // test phase.
        Result result = JUnitCore.runClasses(AdapterExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exit code 0 only when the run had no failures, whose traces were printed just above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void loadAndShow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Loading by name needs no import of the adapter classes; a class that is not there fails
        // here with ClassNotFoundException.
        String pkg = "com.lorvirel.xss.adn.baidu.";
        MediationCustomInitLoader init = (MediationCustomInitLoader) Class.forName(pkg + "BaiduCustomerConfig").getDeclaredConstructor().newInstance();
        init.initializeADN(activity, new MediationCustomInitConfig("YOUR_BAIDU_APP_ID"), new HashMap<>());
        // Blocks until the adapter has reported at least once, so the printed reports are not
        // empty.
        ServerRule.await(() -> !init.getCallReports().isEmpty());
        System.out.println("init: " + init.getCallReports());

        MediationCustomInterstitialLoader interstitial = (MediationCustomInterstitialLoader) Class.forName(pkg + "BaiduCustomerInterstitial").getDeclaredConstructor().newInstance();
        interstitial.setBiddingType(1);
        interstitial.load(activity, new AdSlot.Builder().build(), new MediationCustomServiceConfig("YOUR_INTERSTITIAL_SLOT"));
        ServerRule.await(() -> !interstitial.getCallReports().isEmpty());
        // Shown only after load has reported; the three seconds of idle let delayed main-thread
        // work from showing run before the reports are printed.
        interstitial.showAd(activity);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("interstitial: " + interstitial.getCallReports());

        MediationCustomNativeLoader nativeLoader = (MediationCustomNativeLoader) Class.forName(pkg + "BaiduCustomerNative").getDeclaredConstructor().newInstance();
        // Asks the network for images of 600 by 300.
        nativeLoader.load(activity, new AdSlot.Builder().setImageAcceptedSize(600, 300).build(), new MediationCustomServiceConfig("YOUR_NATIVE_SLOT"));
        ServerRule.await(() -> !nativeLoader.getCallReports().isEmpty());
        FrameLayout container = new FrameLayout(activity);
        // The container becomes the activity's content, so the ad views added to it are attached
        // to a window.
        activity.setContentView(container);
        for (MediationCustomNativeAd ad : nativeLoader.getLoadedAds()) {
            ad.render();
            // render comes first; the view from getExpressView is then added to the container.
            container.addView(ad.getExpressView());
        }
        // Runs what rendering and attaching posted to the main thread before the reports are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("native: " + nativeLoader.getCallReports() + ", ads: " + nativeLoader.getLoadedAds().size());
        // Each native ad keeps its own reports apart from the loader's.
        for (MediationCustomNativeAd ad : nativeLoader.getLoadedAds()) {
            System.out.println("native ad: " + ad.getCallReports());
        }
    }
}
