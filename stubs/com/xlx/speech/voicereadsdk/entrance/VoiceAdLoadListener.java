// Stand-in for the XLX voice-read ad SDK (com.xlx.speech.voicereadsdk): no network, no real ad.
package com.xlx.speech.voicereadsdk.entrance;

public interface VoiceAdLoadListener {
    void onAdLoadError(int code, String msg);

    void onAdLoadSuccess(float ecpm, int stepNum, int totalStepNum);
}
