/*
 * Claims the rain reward on the SDK home fragment for the stored dialog once the reward video
 * ends, whether it closed normally or failed to play.
 */
package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;

import com.lorvirel.xss.manager.RewardVideoManager;

class HomeSdkDismissListener extends RewardVideoManager.RewardVideoCallback {
    final HomeSdkFragment fragment;
    final AlertDialog dialog;

    HomeSdkDismissListener(HomeSdkFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onAdClosed() {
        fragment.claimRain(dialog);
    }

    @Override
    public void onAdFailed() {
        fragment.claimRain(dialog);
    }
}
