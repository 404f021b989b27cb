// Stand-in for the Pangle/GroMore mediation custom-adapter bridge: no network, no real ad.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of a custom network's interstitial adapter. The call* reports are recorded in order as
 * "callLoadSuccess", "callLoadSuccess:&lt;price&gt;", "callLoadFail:&lt;code&gt;:&lt;msg&gt;",
 * "callInterstitialAdClick", "callInterstitialShow", "callInterstitialClosed".
 */
public abstract class MediationCustomInterstitialLoader {
    private final List<String> callReports = Collections.synchronizedList(new ArrayList<String>());
    private volatile int biddingType;

    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);

    public abstract void showAd(Activity activity);

    public abstract MediationConstant.AdIsReadyStatus isReadyCondition();

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** 0 = waterfall, 1 = client bidding; the mediation layer sets it from the slot config. */
    public final int getBiddingType() {
        return biddingType;
    }

    public final void setBiddingType(int biddingType) {
        this.biddingType = biddingType;
    }

    public final void callLoadSuccess() {
        callReports.add("callLoadSuccess");
    }

    public final void callLoadSuccess(double price) {
        callReports.add("callLoadSuccess:" + price);
    }

    public final void callLoadFail(int code, String msg) {
        callReports.add("callLoadFail:" + code + ":" + msg);
    }

    public final void callInterstitialAdClick() {
        callReports.add("callInterstitialAdClick");
    }

    public final void callInterstitialShow() {
        callReports.add("callInterstitialShow");
    }

    public final void callInterstitialClosed() {
        callReports.add("callInterstitialClosed");
    }

    public final List<String> getCallReports() {
        synchronized (callReports) {
            return new ArrayList<>(callReports);
        }
    }
}
