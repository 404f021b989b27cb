/*
 * Applies the server's reply about one of two bubble rewards to its view, picking the view by
 * type: 1 is the first bubble and any other value the second. The bubble is shown and clickable
 * only when status is 1 and interval is 0. Otherwise it is hidden with a no-op listener, and if
 * status is 1 a countdown for the remaining seconds is started.
 */
package com.lorvirel.xss.view.fragment;

import android.util.ArrayMap;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvirel.xss.http.HttpCallback;
import com.wlj.wukong.R;

class BubbleStateCallback extends HttpCallback {

    final HomeFragment fragment;
    final int type;

    BubbleStateCallback(HomeFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> result) {
        LottieAnimationView view = (LottieAnimationView) fragment.getViewById(type == 1 ? R.id.qipao_hongbao_float : R.id.qipao_hongbao_float_two);
        if (fragment.toInt(result.get("status")) == 1 && fragment.toInt(result.get("interval")) == 0) {
            view.setOnClickListener(v -> fragment.showBubbleDialog(type));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setOnClickListener(v -> {
            });
            view.setVisibility(View.INVISIBLE);
            // 冷却结束后重新显示气泡
            if (fragment.toInt(result.get("status")) == 1) {
                // interval is in seconds, so 45 becomes a 45000 ms countdown ticking each second,
                // after which the timer reshows the bubble and reloads this state.
                new BubbleCountdownTimer(this, fragment.toInt(result.get("interval")) * 1000L, 1000L, view).start();
            }
        }
    }
}
