// Stand-in for the Pangle/GroMore ad SDK (com.bytedance.sdk.openadsdk): no network, no real ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

/** The network, eCPM (String, as the SDK gives it) and request id of the ad that showed. */
public class MediationAdEcpmInfo {
    private final String sdkName;
    private final String ecpm;
    private final String requestId;

    public MediationAdEcpmInfo(String sdkName, String ecpm, String requestId) {
        this.sdkName = sdkName;
        this.ecpm = ecpm;
        this.requestId = requestId;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getEcpm() {
        return ecpm;
    }

    public String getRequestId() {
        return requestId;
    }
}
