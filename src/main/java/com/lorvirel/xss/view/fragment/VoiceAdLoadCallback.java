/*
 * Receives the result of loading a voice ad. A failure shows a "too many requests, retry later"
 * toast, and a success plays the ad with a new VoiceRewardListener. It keeps the request callback
 * and the server's task response so later steps can reach the fragment and the ticket.
 */
package com.lorvirel.xss.view.fragment;

import android.util.ArrayMap;

import com.lorvirel.xss.util.AppUtils;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;
import com.xlx.speech.voicereadsdk.entrance.VoiceAdLoadListener;

class VoiceAdLoadCallback implements VoiceAdLoadListener {
    final VoiceAdRequest request;
    final ArrayMap response;

    VoiceAdLoadCallback(VoiceAdRequest request, ArrayMap response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void onAdLoadError(int code, String message) {
        // Posted to the UI thread so the toast works whichever thread the SDK reports on.
        request.fragment.activity.runOnUiThread(() ->
                AppUtils.showToast(request.fragment.activity, "广告请求频繁，请稍后重试"));
    }

    @Override
    public void onAdLoadSuccess(float duration, int retryCount, int totalCount) {
        SpeechVoiceSdk.getAdManger().showVoiceAd(request.fragment.activity, new VoiceRewardListener(this));
    }
}
