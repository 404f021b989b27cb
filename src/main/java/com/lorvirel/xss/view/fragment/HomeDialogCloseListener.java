/*
 * Sends both outcomes of a reward video, closing normally or failing, to the home fragment's
 * rain-reward claim for the stored dialog. A failed ad still leads to the claim.
 */
package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;

import com.lorvirel.xss.manager.RewardVideoManager;

class HomeDialogCloseListener extends RewardVideoManager.RewardVideoCallback {
    final HomeFragment fragment;
    final AlertDialog dialog;

    HomeDialogCloseListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onAdClosed() {
        fragment.claimRainReward(dialog);
    }

    @Override
    public void onAdFailed() {
        fragment.claimRainReward(dialog);
    }
}
