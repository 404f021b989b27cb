// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api): no network, no real ad or content.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** loadChannelList hands back CHANNEL_COUNT channels, ids 1..CHANNEL_COUNT, on the main thread. */
public class CpuChannelListManager {
    public static final int CHANNEL_COUNT = 3;
    private final CpuChannelListListener listener;

    public interface CpuChannelListListener {
        void onChannelListError(String msg, int code);

        void onChannelListLoaded(List<CpuChannelResponse> list);
    }

    public CpuChannelListManager(Context context, CpuChannelListListener listener) {
        this.listener = listener;
    }

    /**
     * appsid and subChannelId are ignored in this stub, which always returns the same fixed
     * channels; the real manager sends them with its channel-list request.
     */
    public void loadChannelList(String appsid, String subChannelId) {
        final boolean fail = BDAdConfig.takeFailNext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (fail) {
                    listener.onChannelListError("no channel (stand-in told to fail)", 1040001);
                    return;
                }
                List<CpuChannelResponse> list = new ArrayList<>();
                for (int id = 1; id <= CHANNEL_COUNT; id++) {
                    list.add(new CpuChannelResponse(id, "频道" + id));
                }
                listener.onChannelListLoaded(list);
            }
        });
    }
}
