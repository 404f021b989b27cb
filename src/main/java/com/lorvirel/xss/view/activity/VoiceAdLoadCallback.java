/*
 * Receives the voice-ad SDK's load result for one session and keeps the server response so the
 * listener can send its ticket.
 */
package com.lorvirel.xss.view.activity;

import android.util.ArrayMap;

import com.lorvirel.xss.util.AppUtils;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;
import com.xlx.speech.voicereadsdk.entrance.VoiceAdLoadListener;

class VoiceAdLoadCallback implements VoiceAdLoadListener {
    final VoiceAdLoader loader;
    final ArrayMap response;

    VoiceAdLoadCallback(VoiceAdLoader loader, ArrayMap response) {
        this.loader = loader;
        this.response = response;
    }

    @Override
    public void onAdLoadError(int code, String errorMsg) {
        // The toast is posted to the UI thread because this callback may arrive on another thread.
        loader.activity.mActivity.runOnUiThread(() -> AppUtils.showToast(loader.activity.mActivity, "广告请求频繁，请稍后重试"));
    }

    @Override
    public void onAdLoadSuccess(float ecpm, int stepNum, int totalStepNum) {
        // A loaded ad is shown at once, with a new listener that collects this session's rewards.
        SpeechVoiceSdk.getAdManger().showVoiceAd(loader.activity.mActivity, new VoiceRewardListener(this));
    }
}
