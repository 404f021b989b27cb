package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;

import com.lorvirel.xss.manager.RewardVideoManager;

/**
 * Claims the bubble at the given position whether the video closes or fails.
 */
class HomeSdkRetryListener extends RewardVideoManager.RewardVideoCallback {
    final HomeSdkFragment fragment;
    final AlertDialog dialog;
    final int position;

    HomeSdkRetryListener(HomeSdkFragment fragment, AlertDialog dialog, int position) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onAdClosed() {
        fragment.claimBubble(dialog, position);
    }

    @Override
    public void onAdFailed() {
        fragment.claimBubble(dialog, position);
    }
}
