/*
 * Loads one banner ad through the SDK and shows it in a given container. load asks for an ad as
 * wide as the container at a 4:1 ratio, renders the first ad returned and swaps it into the
 * container when rendering succeeds. destroy sets a flag that stops later callbacks from showing
 * anything, then releases the current ad. The destroyed flag and the bannerAd field are shared by
 * these callbacks and destroy.
 */
package com.lorvirel.xss.manager;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * One banner ad: load puts the rendered banner into a container, destroy releases it.
 */
public class AdBanner {
    private static final String TAG = "AdBanner";
    private final Context context;
    private TTNativeExpressAd bannerAd;
    private boolean destroyed = false;

    public AdBanner(Context context) {
        this.context = context;
    }

    /** Replaces the container's views with the banner once it has rendered. Failures leave it as it was. */
    public void load(final LinearLayout container) {
        if (container == null || destroyed) return;
        AdSdkManager.init(context);
        TTAdManager adManager = AdSdkManager.getAdManager();
        if (adManager == null) return;
        // Before layout the container's width is 0, so the screen width is used instead; a 1080 px
        // screen gives a 1080×270 request.
        int width = container.getWidth() > 0 ? container.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        AdSlot adSlot = new AdSlot.Builder().setCodeId("YOUR_BANNER_CODE_ID")
                .setImageAcceptedSize(width, width / 4).build();
        adManager.createAdNative(context).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError code = " + code + " msg = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (destroyed || ads == null || ads.isEmpty()) return;
                // A second load replaces the earlier ad, which is destroyed first so that only one
                // ad is held.
                if (bannerAd != null) bannerAd.destroy();
                bannerAd = ads.get(0);
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.i(TAG, "onRenderFail code = " + code + " msg = " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Rendering can finish after destroy(), so the flag is checked again here.
                        if (destroyed) return;
                        // The view must have no parent before addView, which otherwise throws.
                        if (view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        container.removeAllViews();
                        container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                });
                bannerAd.render();
            }
        });
    }

    public void destroy() {
        // Set first, so any load or render callback still on its way does nothing.
        destroyed = true;
        if (bannerAd != null) {
            // The view is taken out of its container before the ad is destroyed.
            View view = bannerAd.getExpressAdView();
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bannerAd.destroy();
            bannerAd = null;
        }
    }
}
