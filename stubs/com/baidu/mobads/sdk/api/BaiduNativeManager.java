// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api): no network, no real ad or content.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** loadExpressAd hands back one ExpressResponse on the main thread, sized from the request. */
public class BaiduNativeManager {
    private final Context context;
    private final String adPlaceId;

    public interface ExpressAdListener {
        void onNativeLoad(List<ExpressResponse> list);

        void onNoAd(int code, String msg);

        void onLpClosed();

        void onNativeFail(int code, String msg);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();
    }

    public BaiduNativeManager(Context context, String adPlaceId) {
        this.context = context;
        this.adPlaceId = adPlaceId;
    }

    /**
     * Unlike the real SDK, which can return several responses or none, this stub always returns
     * exactly one response (or the forced error).
     */
    public void loadExpressAd(final RequestParameters parameters, final ExpressAdListener listener) {
        final boolean fail = BDAdConfig.takeFailNext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (fail) {
                    // 3040001 is a fixed code here; the real SDK reports whatever error code the
                    // failed request produced.
                    listener.onNoAd(3040001, "no ad (stand-in told to fail)");
                    return;
                }
                List<ExpressResponse> list = new ArrayList<>();
                list.add(new ExpressResponse(context, adPlaceId, parameters));
                listener.onNativeLoad(list);
            }
        });
    }
}
