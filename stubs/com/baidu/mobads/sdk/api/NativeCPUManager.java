// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api): no network, no real ad or content.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * loadAd(page, channel, showAd) hands back pageSize items made from the channel and page, on the
 * main thread. Opening an item (handleClick) reports the landing-page event "act"="jump".
 */
public class NativeCPUManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CPUAdListener listener;
    private int pageSize = 10;
    private CPUAdRequest request;
    private int timeoutMillis;

    public interface CPUAdListener {
        void onAdLoaded(List<IBasicCPUData> list);

        void onAdError(String msg, int code);

        void onDisLikeAdClick(int position, String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onExitLp();

        void onLpCustomEventCallBack(HashMap<String, Object> data, DataPostBackListener postBackListener);
    }

    public interface DataPostBackListener {
    }

    public NativeCPUManager(Context context, String appsid, CPUAdListener listener) {
        this.listener = listener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setRequestParameter(CPUAdRequest request) {
        this.request = request;
    }

    public void setRequestTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void loadAd(final int page, final int channelId, final boolean showAd) {
        final boolean fail = BDAdConfig.takeFailNext();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (fail) {
                    listener.onAdError("no content (stand-in told to fail)", 1040001);
                    return;
                }
                Runnable onOpen = new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> event = new HashMap<>();
                        event.put("act", "jump");
                        listener.onLpCustomEventCallBack(event, null);
                    }
                };
                List<IBasicCPUData> items = new ArrayList<>();
                for (int i = 0; i < pageSize; i++) {
                    items.add(new StandInCPUData(channelId, page, i, showAd, onOpen));
                }
                listener.onAdLoaded(items);
            }
        });
    }
}
