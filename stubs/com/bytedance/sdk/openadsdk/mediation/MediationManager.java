// Stand-in for the Pangle/GroMore ad SDK (com.bytedance.sdk.openadsdk): no network, no real ad.
package com.bytedance.sdk.openadsdk.mediation;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Preload: the stand-in has nothing to fetch, so it only keeps the requests it was given. */
public class MediationManager {
    private final List<IMediationPreloadRequestInfo> preloaded = new ArrayList<>();

    /**
     * Activity, parallelNum and requestIntervalS are ignored and no ad is loaded, unlike the SDK,
     * whose preload requests the ads using that parallelism and interval.
     */
    public void preload(Activity activity, List<IMediationPreloadRequestInfo> requests, int parallelNum, int requestIntervalS) {
        if (requests != null) preloaded.addAll(requests);
    }

    public List<IMediationPreloadRequestInfo> getPreloadRequests() {
        return Collections.unmodifiableList(preloaded);
    }
}
