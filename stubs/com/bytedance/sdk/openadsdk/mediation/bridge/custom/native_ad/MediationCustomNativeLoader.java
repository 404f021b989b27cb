// Stand-in for the Pangle/GroMore mediation custom-adapter bridge: no network, no real ad.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base of a custom network's native adapter. The call* reports are recorded in order as
 * "callLoadSuccess:&lt;count&gt;", "callLoadFail:&lt;code&gt;:&lt;msg&gt;" and
 * "receiveBidResult:&lt;win&gt;:&lt;price&gt;:&lt;reason&gt;"; the ads of the last success are kept.
 */
public abstract class MediationCustomNativeLoader {
    private final List<String> callReports = Collections.synchronizedList(new ArrayList<String>());
    private volatile List<MediationCustomNativeAd> loadedAds = new ArrayList<>();
    private volatile int biddingType;

    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);

    public void receiveBidResult(boolean isSuccess, double winnerPrice, int loseReason, Map<String, Object> extra) {
        callReports.add("receiveBidResult:" + isSuccess + ":" + winnerPrice + ":" + loseReason);
    }

    /** 0 = waterfall, 1 = client bidding; the mediation layer sets it from the slot config. */
    public final int getBiddingType() {
        return biddingType;
    }

    public final void setBiddingType(int biddingType) {
        this.biddingType = biddingType;
    }

    public final void callLoadSuccess(List<? extends MediationCustomNativeAd> ads) {
        loadedAds = ads == null ? new ArrayList<MediationCustomNativeAd>() : new ArrayList<MediationCustomNativeAd>(ads);
        callReports.add("callLoadSuccess:" + loadedAds.size());
    }

    public final void callLoadFail(int code, String msg) {
        callReports.add("callLoadFail:" + code + ":" + msg);
    }

    public final List<MediationCustomNativeAd> getLoadedAds() {
        return new ArrayList<>(loadedAds);
    }

    public final List<String> getCallReports() {
        synchronized (callReports) {
            return new ArrayList<>(callReports);
        }
    }
}
