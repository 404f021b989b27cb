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
 * main thread. Opening an item (handleClick) opens its landing page (AppActivity) and reports the
 * landing-page event "act"="jump"; the page's later "jump"/"scroll" events and its close
 * (onExitLp) go to the listener too.
 */
public class NativeCPUManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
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

    /**
     * The appsid is ignored because this stub sends no request, while the real SDK identifies the
     * app by it.
     */
    public NativeCPUManager(Context context, String appsid, CPUAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Passes the landing page's events on to the listener. */
    private final CpuAdView.CpuAdViewInternalStatusListener landingPage = new CpuAdView.CpuAdViewInternalStatusListener() {
        @Override
        public void loadDataError(String msg) {
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdImpression(String impressionAdNums) {
        }

        @Override
        public void onContentClick() {
        }

        @Override
        public void onContentImpression(String impressionContentNums) {
        }

        @Override
        public void onExitLp() {
            if (listener != null) listener.onExitLp();
        }

        @Override
        public void onLpContentStatus(java.util.Map<String, Object> data) {
            if (listener != null) listener.onLpCustomEventCallBack(new HashMap<>(data), null);
        }
    };

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setRequestParameter(CPUAdRequest request) {
        this.request = request;
    }

    /**
     * The timeout and the request parameter are only stored and never read here, since no request
     * is ever sent.
     */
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
                // Items are built locally from channel, page and position rather than fetched, so
                // the same arguments always give the same items.
                List<IBasicCPUData> items = new ArrayList<>();
                for (int i = 0; i < pageSize; i++) {
                    final IBasicCPUData[] item = new IBasicCPUData[1];
                    Runnable onOpen = new Runnable() {
                        @Override
                        public void run() {
                            AppActivity.open(context, item[0].getTitle(), landingPage);
                            HashMap<String, Object> event = new HashMap<>();
                            event.put("act", "jump");
                            listener.onLpCustomEventCallBack(event, null);
                        }
                    };
                    item[0] = new StandInCPUData(channelId, page, i, showAd, onOpen);
                    items.add(item[0]);
                }
                listener.onAdLoaded(items);
            }
        });
    }
}
