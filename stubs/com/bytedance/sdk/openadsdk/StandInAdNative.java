// Stand-in for the Pangle/GroMore ad SDK (com.bytedance.sdk.openadsdk): no network, no real ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Loads succeed on the main thread unless TTAdSdk.failNextLoad() was called before. */
class StandInAdNative implements TTAdNative {
    static final int ERROR_NO_AD = 20001;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    StandInAdNative(Context context) {
        this.context = context;
    }

    @Override
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        final boolean fail = TTAdSdk.takeFailNext();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onError(ERROR_NO_AD, "no ad (stand-in told to fail)");
                    return;
                }
                // The ad slot is not read, so every successful load gives a new ad whatever its
                // code ID, whereas the real SDK fetches one for that slot.
                TTRewardVideoAd ad = new TTRewardVideoAd();
                listener.onRewardVideoAdLoad(ad);
            }
        });
    }

    @Override
    public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        final boolean fail = TTAdSdk.takeFailNext();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onError(ERROR_NO_AD, "no ad (stand-in told to fail)");
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                ads.add(new TTNativeExpressAd(context, adSlot));
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }
}
