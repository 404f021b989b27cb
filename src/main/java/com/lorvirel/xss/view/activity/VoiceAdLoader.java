/*
 * Handles the server's voice-ad session response by loading an ad for the current user.
 */
package com.lorvirel.xss.view.activity;

import android.util.ArrayMap;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.xlx.speech.voicereadsdk.bean.AdSlot;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;

class VoiceAdLoader extends HttpCallback {
    final LingQuanActivity activity;

    VoiceAdLoader(LingQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> response) {
        // The response travels down the chain so each reward report can include its ticket.
        SpeechVoiceSdk.getAdManger().loadVoiceAd(activity.mActivity, new AdSlot.Builder().resourceId("")
                .setUserId(activity.tostring(AppConfig.userInfo.get("uuid"))).build(), new VoiceAdLoadCallback(this, response));
    }
}
