/*
 * When the reward video closes or fails, clears the ad-showing flag, resets the
 * red-envelope-opened flag, restarts the fragment's progress and requests the next red envelope
 * with the stored dialog. Both callbacks run the same four steps in the same order.
 */
package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;

import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.view.custom.CustomApplication;

class SVideoSdkCloseListener extends RewardVideoManager.RewardVideoCallback {
    final SVideoSdkFragment fragment;
    final AlertDialog dialog;

    SVideoSdkCloseListener(SVideoSdkFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onAdClosed() {
        // Cleared first, so the flag is already off when progress restarts and the new request
        // goes out.
        CustomApplication.setAdShowing(fragment.activity, false);
        fragment.hongbaoOpened = false;
        fragment.startProgress();
        fragment.requestRedEnvelope(dialog);
    }

    @Override
    public void onAdFailed() {
        CustomApplication.setAdShowing(fragment.activity, false);
        fragment.hongbaoOpened = false;
        fragment.startProgress();
        fragment.requestRedEnvelope(dialog);
    }
}
