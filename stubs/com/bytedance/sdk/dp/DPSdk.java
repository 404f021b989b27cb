// Stand-in for the ByteDance DP short-video content SDK (com.bytedance.sdk.dp): no network, no real content.
package com.bytedance.sdk.dp;

import android.content.Context;

public class DPSdk {
    private static volatile boolean initSuccess;
    private static final Factory FACTORY = new Factory();

    public static void init(Context context) {
        initSuccess = true;
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static Factory factory() {
        return FACTORY;
    }

    public static class Factory {
        public IDPWidget createDraw(DPWidgetDrawParams params) {
            return new StandInDrawWidget(params);
        }
    }
}
