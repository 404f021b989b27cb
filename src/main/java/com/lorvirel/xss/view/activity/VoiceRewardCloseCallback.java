/*
 * Refreshes the task screen when the voice reward dialog closes, by calling the activity's
 * onResume through the listener chain.
 */
package com.lorvirel.xss.view.activity;

import com.lorvirel.xss.view.dialog.RewardDialog;

class VoiceRewardCloseCallback extends RewardDialog.RewardDialogListener {
    final VoiceRewardListener rewardListener;

    VoiceRewardCloseCallback(VoiceRewardListener listener) {
        rewardListener = listener;
    }

    @Override
    public void onClose() {
        rewardListener.owner.loader.activity.onResume();
    }
}
