// Stand-in for the Pangle/GroMore ad SDK (com.bytedance.sdk.openadsdk): no network, no real ad.
package com.bytedance.sdk.openadsdk.mediation.custom;

public class MediationCustomServiceConfig {
    private final String adnNetworkSlotId;

    public MediationCustomServiceConfig(String adnNetworkSlotId) {
        this.adnNetworkSlotId = adnNetworkSlotId;
    }

    public String getADNNetworkSlotId() {
        return adnNetworkSlotId;
    }

    @Override
    public String toString() {
        return "MediationCustomServiceConfig{slotId=" + adnNetworkSlotId + "}";
    }
}
