package com.lorvirel.xss.view.activity;

import android.util.ArrayMap;

import com.lorvirel.xss.util.AppUtils;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;
import com.xlx.speech.voicereadsdk.entrance.VoiceAdLoadListener;

class VoiceAdLoadCallback implements VoiceAdLoadListener {
    final VoiceAdLoader loader;
    final ArrayMap response;

    VoiceAdLoadCallback(VoiceAdLoader loader2, ArrayMap response2) {
        loader = loader2;
        response = response2;
    }

    @Override
    public void onAdLoadError(int code, String errorMsg) {
        loader.activity.mActivity.runOnUiThread(() -> AppUtils.showToast(loader.activity.mActivity, "广告请求频繁，请稍后重试"));
    }

    @Override
    public void onAdLoadSuccess(float ecpm, int arg2, int arg3) {
        SpeechVoiceSdk.getAdManger().showVoiceAd(loader.activity.mActivity, new VoiceRewardListener(this));
    }
}
