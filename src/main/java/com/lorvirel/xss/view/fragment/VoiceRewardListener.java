/*
 * Follows one voice-ad playback. It labels the in-ad reward, reports each verified reward step to
 * the server, and shows the app's reward dialog once the ad has closed and a verification has come
 * back, in whichever order those arrive. VoiceRewardVerifyCallback adds the amounts across steps,
 * and a flag limits the dialog to a single showing.
 */
package com.lorvirel.xss.view.fragment;

import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.view.dialog.RewardDialog;
import com.xlx.speech.voicereadsdk.bean.AdReward;
import com.xlx.speech.voicereadsdk.entrance.SimpleVoiceAdListener;

class VoiceRewardListener extends SimpleVoiceAdListener {
    final VoiceAdLoadCallback loadCallback;
    int coinReward = 0;
    int couponReward = 0;
    String rewardMessage = "";
    boolean rewarded = false;
    private boolean rewardClosed = false;
    private boolean adClosed = false;

    VoiceRewardListener(VoiceAdLoadCallback callback) {
        this.loadCallback = callback;
    }

    @Override
    public AdReward getRewardInfo(float duration, AdReward reward, int stepNum, boolean isComplete) {
        // The count is 10000 × (duration / 1000) × 0.5, so a duration of 2000 gives 10000. The
        // threshold compares the raw duration with 10, while the coupon figure in the name uses
        // the scaled value: 2000 gives a coin reward plus 800 coupons.
        float scaled = duration / 1000.0f;
        int rewardCount = Math.round(10000.0f * scaled * 0.5f);
        if (duration > 10.0f) {
            reward.setRewardName("金币+" + Math.round(scaled * 800.0f * 0.5f) + "提现券");
        } else {
            reward.setRewardName("金币");
        }
        reward.setRewardCount(rewardCount);
        return reward;
    }

    @Override
    public void onAdClose() {
        super.onAdClose();
        adClosed = true;
        showReward();
    }

    /** Once the ad is closed and the server has verified (either may come first). */
    void showReward() {
        if (adClosed && rewarded && !rewardClosed) {
            // rewardClosed is set before showing, so a later call from either path cannot open a
            // second dialog.
            rewardClosed = true;
            RewardDialog.getInstance().show(loadCallback.request.fragment.activity,
                    0, coinReward, 0, couponReward, "", "语音红包", new VoiceRewardCloseCallback(this));
        }
    }

    @Override
    public void onAdError(int code) {
        super.onAdError(code);
        loadCallback.request.fragment.activity.runOnUiThread(() ->
                AppUtils.showToast(loadCallback.request.fragment.activity, "广告请求频繁，请稍后重试"));
    }

    @Override
    public void onRewardVerify(String adId, float reward, int stepNum, boolean isComplete) {
        super.onRewardVerify(adId, reward, stepNum, isComplete);
        // Each verified step sends its step number, ad id and reward value, the ticket from the
        // original task response, and a signature over the ad id joined with the reward.
        new HttpRequest(loadCallback.request.fragment.activity, new VoiceRewardVerifyCallback(this))
                .execute("https://task-api.example/api/v2/voice/index",
                        "stepnum=" + stepNum + "&tagid=" + adId + "&icpm=" + reward +
                        "&ticket=" + loadCallback.response.get("ticket") +
                        "&sign=" + AppUtils.sign(adId + reward));
    }
}
