package com.lorvirel.xss.view.fragment;

import android.os.CountDownTimer;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

class BubbleCountdownTimer extends CountDownTimer {

    final BubbleStateCallback callback;
    final LottieAnimationView bubleView;

    public BubbleCountdownTimer(BubbleStateCallback callback, long millisInFuture, long countDownInterval, LottieAnimationView bubleView) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
        this.bubleView = bubleView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        bubleView.setOnClickListener(e -> {
            callback.fragment.showBubbleDialog(callback.type);
        });
        bubleView.setVisibility(View.VISIBLE);
        callback.fragment.loadBubbleState(callback.type);
    }
}
