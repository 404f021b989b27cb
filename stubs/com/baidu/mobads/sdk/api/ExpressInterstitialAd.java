// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api): no network, no real ad or content.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * load() reports onADLoaded then onAdCacheSuccess on the main thread (or onNoAd after
 * BDAdConfig.failNextLoad()). show() covers the activity with a plain view, reports onADExposed,
 * a click on it onAdClick, and after SHOW_MILLIS removes it and reports onAdClose.
 */
public class ExpressInterstitialAd {
    public static final long SHOW_MILLIS = 2000;
    /** The eCPM (in cents, as text) this stand-in reports for every ad; a test may set another. */
    public static String ECPM_LEVEL = "100";
    public static final String VIEW_TAG = "bd_interstitial_stand_in";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adPlaceId;
    private ExpressInterstitialListener listener;
    private RequestParameters requestParameters;
    private volatile boolean loaded;
    private volatile boolean shown;
    private volatile boolean destroyed;

    public ExpressInterstitialAd(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    public void setRequestParameters(RequestParameters requestParameters) {
        this.requestParameters = requestParameters;
    }

    public RequestParameters getRequestParameters() {
        return requestParameters;
    }

    public boolean isReady() {
        return loaded && !shown && !destroyed;
    }

    public String getECPMLevel() {
        return loaded ? ECPM_LEVEL : "";
    }

    public void load() {
        final boolean fail = BDAdConfig.takeFailNext();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (fail) {
                    listener.onNoAd(3040001, "no ad (stand-in told to fail)");
                    return;
                }
                loaded = true;
                listener.onADLoaded();
                listener.onAdCacheSuccess();
            }
        });
    }

    /**
     * Shows a plain local view instead of a fetched ad.
     */
    public void show(Activity activity) {
        if (!isReady() || activity == null) return;
        shown = true;
        final TextView view = new TextView(activity);
        view.setTag(VIEW_TAG);
        view.setText("插屏广告（替身）");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.DKGRAY);
        view.setTextColor(Color.WHITE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClick();
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onADExposed();
        // Closes on its own after SHOW_MILLIS, while a real interstitial waits for the user to
        // close it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                if (listener != null) listener.onAdClose();
            }
        }, SHOW_MILLIS);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
