// Stand-in for the Pangle/GroMore ad SDK (com.bytedance.sdk.openadsdk): no network, no real ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.MediationManager;

public final class TTAdSdk {
    private static TTAdManager adManager;
    private static volatile boolean initSuccess;
    private static volatile boolean failNext;
    private static final MediationManager mediationManager = new MediationManager();

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private TTAdSdk() {
    }

    /**
     * The config is ignored here, and a second call keeps the first manager; the real SDK takes
     * its app ID and options from the config.
     */
    public static TTAdManager init(Context context, TTAdConfig config) {
        if (adManager == null) {
            adManager = new TTAdManager(context.getApplicationContext());
        }
        return adManager;
    }

    /** Reports success on the main thread once init has been called, failure otherwise. */
    public static void start(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adManager == null) {
                    if (callback != null) callback.fail(4000, "init not called");
                    return;
                }
                initSuccess = true;
                if (callback != null) callback.success();
            }
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    public static MediationManager getMediationManager() {
        return mediationManager;
    }

    /** Test hook: the next ad load of any type reports an error instead of an ad. */
    public static void failNextLoad() {
        failNext = true;
    }

    static synchronized boolean takeFailNext() {
        boolean f = failNext;
        failNext = false;
        return f;
    }
}
