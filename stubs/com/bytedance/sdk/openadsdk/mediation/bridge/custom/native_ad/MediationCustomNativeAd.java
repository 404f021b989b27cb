// Stand-in for the Pangle/GroMore mediation custom-adapter bridge: no network, no real ad.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One ad handed to the mediation layer by a native adapter. An express ad overrides render()
 * and getExpressView() and reports through the call* methods, recorded in order as
 * "callRenderSuccess:&lt;w&gt;:&lt;h&gt;", "callRenderFail:&lt;code&gt;:&lt;msg&gt;", "callAdShow", "callAdClick".
 */
public class MediationCustomNativeAd {
    private final List<String> callReports = Collections.synchronizedList(new ArrayList<String>());
    private volatile double biddingPrice;
    private volatile boolean expressAd;

    public final void setBiddingPrice(double price) {
        biddingPrice = price;
    }

    public final double getBiddingPrice() {
        return biddingPrice;
    }

    public final void setExpressAd(boolean expressAd) {
        this.expressAd = expressAd;
    }

    public final boolean isExpressAd() {
        return expressAd;
    }

    public void render() {
    }

    public View getExpressView() {
        return null;
    }

    public void onDestroy() {
    }

    public final void callRenderSuccess(float width, float height) {
        callReports.add("callRenderSuccess:" + width + ":" + height);
    }

    public final void callRenderFail(View view, int code, String msg) {
        callReports.add("callRenderFail:" + code + ":" + msg);
    }

    public final void callAdShow() {
        callReports.add("callAdShow");
    }

    public final void callAdClick() {
        callReports.add("callAdClick");
    }

    public final List<String> getCallReports() {
        synchronized (callReports) {
            return new ArrayList<>(callReports);
        }
    }
}
