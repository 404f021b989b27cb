package com.lorvirel.xss.view.fragment;

import android.util.ArrayMap;
import android.view.View;

import com.lorvirel.xss.http.HttpCallback;
import com.wlj.wukong.R;

/**
 * The state of a floating red-envelope bubble (type 1: qipao_hongbao_float, type 2:
 * qipao_hongbao_float_two) on HomeSdkFragment: shown and tappable when status is 1 with no interval
 * left; while it cools down it is hidden and its state is fetched again after interval seconds.
 */
class FloatButtonCallback extends HttpCallback {

    final HomeSdkFragment fragment;
    final int type;

    FloatButtonCallback(HomeSdkFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> result) {
        View view = fragment.getViewById(type == 1 ? R.id.qipao_hongbao_float : R.id.qipao_hongbao_float_two);
        // The tab's view may be gone by the time the reply arrives.
        if (view == null) {
            return;
        }
        int status = fragment.toInt(result.get("status"));
        int interval = fragment.toInt(result.get("interval"));
        if (status == 1 && interval == 0) {
            view.setOnClickListener(v -> fragment.showQipaoHongbao(type));
            view.setVisibility(View.VISIBLE);
        } else {
            // This replaces the listener left from a shown state.
            view.setOnClickListener(v -> {
            });
            view.setVisibility(View.INVISIBLE);
            // Only status 1 is retried. Any other status keeps the bubble hidden until it is
            // loaded again.
            if (status == 1) {
                // An interval of 30 retries after 30000 ms, and only if the fragment is still
                // attached.
                view.postDelayed(() -> {
                    if (fragment.isAdded()) {
                        fragment.loadBubble(type);
                    }
                }, interval * 1000L);
            }
        }
    }
}
