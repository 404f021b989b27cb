// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api): no network, no real ad or content.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {
    private static volatile boolean failNext;
    private static volatile String initedAppsid;
    private final String appsid;

    private BDAdConfig(String appsid) {
        this.appsid = appsid;
    }

    /**
     * Only records the app id, while the real init() starts the SDK.
     */
    public void init() {
        initedAppsid = appsid;
    }

    /** The app id given to the last init(), or null before any. */
    public static String getInitedAppsid() {
        return initedAppsid;
    }

    /**
     * Test hook: the next Baidu load (interstitial, native express, content list, content view or
     * channel list) reports its error instead of a result.
     */
    public static void failNextLoad() {
        failNext = true;
    }

    static synchronized boolean takeFailNext() {
        boolean f = failNext;
        failNext = false;
        return f;
    }

    public static class Builder {
        private String appsid;

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(appsid);
        }
    }
}
