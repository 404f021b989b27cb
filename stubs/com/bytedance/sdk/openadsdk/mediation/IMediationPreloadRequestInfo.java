// Stand-in for the Pangle/GroMore ad SDK (com.bytedance.sdk.openadsdk): no network, no real ad.
package com.bytedance.sdk.openadsdk.mediation;

import com.bytedance.sdk.openadsdk.AdSlot;

import java.util.List;

public interface IMediationPreloadRequestInfo {
    int getAdType();

    AdSlot getAdSlot();

    List<String> getPrimeRitList();
}
