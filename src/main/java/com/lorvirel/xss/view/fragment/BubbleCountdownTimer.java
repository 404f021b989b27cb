/*
 * Waits out a bubble reward's cooldown. It does nothing on each tick. When time runs out, it makes
 * the bubble clickable again, shows it, and asks the fragment to reload that bubble's state from
 * the server.
 */
package com.lorvirel.xss.view.fragment;

import android.os.CountDownTimer;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

class BubbleCountdownTimer extends CountDownTimer {

    final BubbleStateCallback callback;
    final LottieAnimationView bubbleView;

    public BubbleCountdownTimer(BubbleStateCallback callback, long millisInFuture, long countDownInterval, LottieAnimationView bubbleView) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
        this.bubbleView = bubbleView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        bubbleView.setOnClickListener(v -> {
            callback.fragment.showBubbleDialog(callback.type);
        });
        bubbleView.setVisibility(View.VISIBLE);
        // Reloading lets the server decide again: if it still reports a cooldown, the state
        // callback hides the bubble and starts another timer.
        callback.fragment.loadBubbleState(callback.type);
    }
}
