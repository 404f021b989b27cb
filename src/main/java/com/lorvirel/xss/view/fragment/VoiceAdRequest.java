/*
 * Receives the voice-ad task response from TaskFragment.loadVoiceAd and asks the voice SDK to load
 * an ad for the current user's uuid. The response is passed on to VoiceAdLoadCallback, whose chain
 * later sends its ticket when a reward is verified.
 */
package com.lorvirel.xss.view.fragment;

import android.util.ArrayMap;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.xlx.speech.voicereadsdk.bean.AdSlot;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;

class VoiceAdRequest extends HttpCallback {
    final TaskFragment fragment;

    VoiceAdRequest(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> res) {
        SpeechVoiceSdk.getAdManger().loadVoiceAd(fragment.activity,
                new AdSlot.Builder()
                .resourceId("")
                .setUserId(fragment.toStringSafe(AppConfig.userInfo.get("uuid")))
                .build(),
                new VoiceAdLoadCallback(this, res));
    }
}
