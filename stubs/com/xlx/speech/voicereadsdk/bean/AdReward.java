// Stand-in for the XLX voice-read ad SDK (com.xlx.speech.voicereadsdk): no network, no real ad.
package com.xlx.speech.voicereadsdk.bean;

/** The reward text the app shows on the voice ad, filled in by getRewardInfo. */
public class AdReward {
    private String rewardName;
    private int rewardCount;

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public int getRewardCount() {
        return rewardCount;
    }
}
