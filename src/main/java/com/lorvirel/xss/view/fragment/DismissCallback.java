/*
 * Ends a reward-video step for HomeSdkFragment. Whether the ad closes or fails, it clears the
 * app's ad-showing flag and then claims the red envelope with the held dialog, so a failed ad
 * still leads to the claim.
 */
package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;

import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.view.custom.CustomApplication;

class DismissCallback extends RewardVideoManager.RewardVideoCallback {

    final HomeSdkFragment fragment;

    final AlertDialog dialog;

    DismissCallback(HomeSdkFragment fragment, final AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onAdClosed() {
        CustomApplication.setAdShowing(fragment.activity,false);
        fragment.claimRedenv(dialog);
    }

    @Override
    public void onAdFailed() {
        CustomApplication.setAdShowing(fragment.activity,false);
        fragment.claimRedenv(dialog);
    }
}
