/*
 * Refreshes the task tab through the fragment's onResume once the voice-ad reward dialog is
 * closed.
 */
package com.lorvirel.xss.view.fragment;

import com.lorvirel.xss.view.dialog.RewardDialog;

class VoiceRewardCloseCallback extends RewardDialog.RewardDialogListener {
    final VoiceRewardListener listener;

    VoiceRewardCloseCallback(VoiceRewardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClose() {
        listener.loadCallback.request.fragment.onResume();
    }
}
