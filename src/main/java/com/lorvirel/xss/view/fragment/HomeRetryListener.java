package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;

import com.lorvirel.xss.manager.RewardVideoManager;

/**
 * Claims the bubble reward at the given position whether the video closes or fails.
 */
class HomeRetryListener extends RewardVideoManager.RewardVideoCallback {
    final HomeFragment fragment;
    final AlertDialog dialog;
    final int position;

    HomeRetryListener(HomeFragment fragment, AlertDialog dialog, int position) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onAdClosed() {
        fragment.claimBubbleReward(dialog, position);
    }

    @Override
    public void onAdFailed() {
        fragment.claimBubbleReward(dialog, position);
    }
}
