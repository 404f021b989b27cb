// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api): no network, no real ad or content.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One native express ad: a plain view saying it is an ad stand-in. render() reports render
 * success then exposure on the main thread; a click on the view reports onAdClick.
 */
public class ExpressResponse {
    /** The eCPM (in cents, as text) this stand-in reports for every ad. */
    public static final String ECPM_LEVEL = "100";
    private final TextView view;
    private ExpressInteractionListener listener;

    public interface ExpressInteractionListener {
        void onAdClick();

        void onAdExposed();

        void onAdRenderFail(View view, String msg, int code);

        void onAdRenderSuccess(View view, float width, float height);
    }

    ExpressResponse(Context context, String adPlaceId, RequestParameters parameters) {
        view = new TextView(context);
        view.setText("信息流广告（替身）");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.DKGRAY);
        if (parameters != null && parameters.getWidth() > 0 && parameters.getHeight() > 0) {
            view.setMinimumWidth(parameters.getWidth());
            view.setMinimumHeight(parameters.getHeight());
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClick();
            }
        });
    }

    public String getECPMLevel() {
        return ECPM_LEVEL;
    }

    public void setInteractionListener(ExpressInteractionListener listener) {
        this.listener = listener;
    }

    public View getExpressAdView() {
        return view;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onAdRenderSuccess(view, view.getWidth(), view.getHeight());
                listener.onAdExposed();
            }
        });
    }
}
