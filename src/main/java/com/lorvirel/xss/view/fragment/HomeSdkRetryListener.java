/*
 * Keeps the fragment, dialog and bubble type it is built with and hands all three unchanged to
 * claimBubble from both video callbacks.
 */
package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;

import com.lorvirel.xss.manager.RewardVideoManager;

/**
 * Claims the bubble of the given type whether the video closes or fails.
 */
class HomeSdkRetryListener extends RewardVideoManager.RewardVideoCallback {
    final HomeSdkFragment fragment;
    final AlertDialog dialog;
    /**
     * Passed through as is; what each value means is decided by claimBubble.
     */
    final int type;

    HomeSdkRetryListener(HomeSdkFragment fragment, AlertDialog dialog, int type) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onAdClosed() {
        fragment.claimBubble(dialog, type);
    }

    @Override
    public void onAdFailed() {
        fragment.claimBubble(dialog, type);
    }
}
