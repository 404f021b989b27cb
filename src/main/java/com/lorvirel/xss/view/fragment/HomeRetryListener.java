package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;

import com.lorvirel.xss.manager.RewardVideoManager;

/**
 * Claims the reward of the given bubble type whether the video closes or fails.
 */
class HomeRetryListener extends RewardVideoManager.RewardVideoCallback {
    final HomeFragment fragment;
    final AlertDialog dialog;
    final int type;

    HomeRetryListener(HomeFragment fragment, AlertDialog dialog, int type) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onAdClosed() {
        fragment.claimBubbleReward(dialog, type);
    }

    @Override
    public void onAdFailed() {
        fragment.claimBubbleReward(dialog, type);
    }
}
