// Stand-in for the Pangle/GroMore mediation custom-adapter bridge: no network, no real ad.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Base of a custom network's init adapter. The call* reports are recorded in order. */
public abstract class MediationCustomInitLoader {
    private final List<String> callReports = Collections.synchronizedList(new ArrayList<String>());

    public abstract void initializeADN(Context context, MediationCustomInitConfig config, Map<String, Object> extra);

    public abstract String getNetworkSdkVersion();

    public abstract String getBiddingToken(Context context, Map<String, Object> extra);

    public abstract String getSdkInfo(Context context, Map<String, Object> extra);

    public final void callInitSuccess() {
        callReports.add("callInitSuccess");
    }

    /** The call* reports received so far, e.g. "callInitSuccess". */
    public final List<String> getCallReports() {
        synchronized (callReports) {
            return new ArrayList<>(callReports);
        }
    }
}
