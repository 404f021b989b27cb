/*
 * Plugs the Baidu ad SDK into the mediation framework as a custom network. initializeADN builds
 * and initializes the Baidu config with the app id from the framework on a thread-pool thread,
 * then reports success. The other overrides return fixed strings for the SDK version, bidding
 * token and SDK info, and the last two log the extras they receive.
 */
package com.lorvirel.xss.adn.baidu;

import android.content.Context;
import android.util.Log;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.lorvirel.xss.adn.ThreadUtils;

import java.util.Map;

public class BaiduCustomerConfig extends MediationCustomInitLoader {
    @Override
    public void initializeADN(final Context context, final MediationCustomInitConfig mediationCustomInitConfig, Map<String, Object> extra) {
        // Initialization runs off the calling thread. The framework learns that it finished only
        // through callInitSuccess, which runs after init() returns on the pool thread.
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                //百度appId
                new BDAdConfig.Builder()
                        .setAppsid(mediationCustomInitConfig.getAppId())
                        .build(context).init();
                callInitSuccess();
            }
        });
    }

    @Override
    public String getNetworkSdkVersion() {
        return "9.28";
    }

    @Override
    public String getBiddingToken(Context context, Map<String, Object> extra) {
        Log.i("KsCustomInit", "getBiddingToken extra = " + String.valueOf(extra));
        return "bidding token";
    }

    @Override
    public String getSdkInfo(Context context, Map<String, Object> extra) {
        Log.i("KsCustomInit", "getSdkInfo extra = " + String.valueOf(extra));
        return "sdk info";
    }
}
