// Stand-in for the XLX voice-read ad SDK (com.xlx.speech.voicereadsdk): no network, no real ad.
package com.xlx.speech.voicereadsdk.entrance;

import com.xlx.speech.voicereadsdk.bean.AdReward;

/** Listener of a shown voice ad; every method has an empty default. */
public abstract class SimpleVoiceAdListener {
    public void onAdShow() {
    }

    public void onAdClick() {
    }

    /** Asked for the reward text to show; the default returns the given reward unchanged. */
    public AdReward getRewardInfo(float ecpm, AdReward reward, int stepNum, boolean isComplete) {
        return reward;
    }

    public void onRewardVerify(String tagId, float ecpm, int stepNum, boolean isComplete) {
    }

    public void onAdError(int code) {
    }

    public void onAdClose() {
    }
}
