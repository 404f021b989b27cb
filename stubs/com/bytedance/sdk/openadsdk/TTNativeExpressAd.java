// Stand-in for the Pangle/GroMore ad SDK (com.bytedance.sdk.openadsdk): no network, no real ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A banner: a plain view saying it is an ad stand-in; render reports success, a click reports a click. */
public class TTNativeExpressAd {
    private final TextView view;
    private ExpressAdInteractionListener listener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        view = new TextView(context);
        view.setText("横幅广告（替身）");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.DKGRAY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(v, 1);
            }
        });
        if (adSlot.getImgAcceptedWidth() > 0 && adSlot.getImgAcceptedHeight() > 0) {
            view.setMinimumWidth(adSlot.getImgAcceptedWidth());
            view.setMinimumHeight(adSlot.getImgAcceptedHeight());
        }
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public View getExpressAdView() {
        return view;
    }

    /** Reports render success, then show, on the main thread. */
    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                // Reports the view's current pixel size, which is 0 by 0 if the view has not been
                // laid out yet; nothing is actually rendered.
                listener.onRenderSuccess(view, view.getWidth(), view.getHeight());
                listener.onAdShow(view, 1);
            }
        });
    }

    public void destroy() {
        // Only drops the listener and the click handler, so the view stays usable and a later
        // click reports nothing.
        listener = null;
        view.setOnClickListener(null);
    }
}
