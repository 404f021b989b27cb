// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api): no network, no real ad or content.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A content page: requestData() fills the view, on the main thread, with one row per item of
 * page 1 of its channel and reports each row's impression. A click on a row reports
 * onContentClick (onAdClick for an ad row) and opens the row's landing page (AppActivity).
 */
public class CpuAdView extends FrameLayout {
    public static final int PAGE_SIZE = 10;
    private final int channelId;
    private final CPUWebAdRequestParam param;
    private final CpuAdViewInternalStatusListener listener;
    private final LinearLayout rows;
    private final List<IBasicCPUData> items = new ArrayList<>();

    public interface CpuAdViewInternalStatusListener {
        void loadDataError(String msg);

        void onAdClick();

        void onAdImpression(String impressionAdNums);

        void onContentClick();

        void onContentImpression(String impressionContentNums);

        void onExitLp();

        void onLpContentStatus(java.util.Map<String, Object> data);
    }

    public CpuAdView(Context context, String appsid, int channelId, CPUWebAdRequestParam param) {
        this(context, appsid, channelId, param, null);
    }

    /**
     * appsid is ignored here, and param is stored but never read, while the real view sends both
     * with its content request.
     */
    public CpuAdView(Context context, String appsid, int channelId, CPUWebAdRequestParam param, CpuAdViewInternalStatusListener listener) {
        super(context);
        this.channelId = channelId;
        this.param = param;
        this.listener = listener;
        ScrollView scroll = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void requestData() {
        final boolean fail = BDAdConfig.takeFailNext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    if (listener != null) listener.loadDataError("no content (stand-in told to fail)");
                    return;
                }
                fill();
            }
        });
    }

    /** The items shown, in row order. */
    public List<IBasicCPUData> getItems() {
        return Collections.unmodifiableList(items);
    }

    private void fill() {
        rows.removeAllViews();
        items.clear();
        int ads = 0;
        int contents = 0;
        for (int i = 0; i < PAGE_SIZE; i++) {
            // Every request builds the same PAGE_SIZE items, always page 1 of channelId, where the
            // real view pages through content returned by the server.
            final IBasicCPUData item = new StandInCPUData(channelId, 1, i, true, null);
            items.add(item);
            final boolean isAd = "ad".equals(item.getType());
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setPadding(24, 24, 24, 24);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) return;
                    if (isAd) {
                        listener.onAdClick();
                    } else {
                        listener.onContentClick();
                    }
                    AppActivity.open(getContext(), item.getTitle(), listener);
                }
            });
            rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            item.onImpression(row);
            if (isAd) {
                ads++;
            } else {
                contents++;
            }
        }
        if (listener != null) {
            listener.onContentImpression(String.valueOf(contents));
            if (ads > 0) listener.onAdImpression(String.valueOf(ads));
        }
    }
}
