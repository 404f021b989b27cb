/*
 * Follows one voice ad: it names the reward shown inside the ad, reports each verified step to the
 * server, and shows a single reward dialog once the ad has closed and at least one step is
 * confirmed. VoiceRewardVerifyCallback fills in the totals.
 */
package com.lorvirel.xss.view.activity;

import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.view.dialog.RewardDialog;
import com.xlx.speech.voicereadsdk.bean.AdReward;
import com.xlx.speech.voicereadsdk.entrance.SimpleVoiceAdListener;

class VoiceRewardListener extends SimpleVoiceAdListener {
    final VoiceAdLoadCallback owner;
    int coinTotal = 0;       // 累计服务端返回的金币
    int couponTotal = 0;     // 累计服务端返回的提现券
    String message = "";     // 最近一次服务端提示语
    boolean rewardVerified = false;                 // 是否已完成服务端积分校验
    private boolean closeHandled = false;           // 是否已处理关闭事件(防止重复弹框)
    private boolean adClosed = false;               // 广告是否已关闭

    VoiceRewardListener(VoiceAdLoadCallback callback) {
        owner = callback;
    }

    /**
     * 返回展示用的奖励信息
     */
    @Override
    public AdReward getRewardInfo(float ecpm, AdReward reward, int stepNum, boolean isComplete) {
        // ecpm is per thousand views, so dividing gives one view's value; coin is 10000 times
        // that, halved. E.g. ecpm 20 gives 0.02 and 100 coin; above 10 the name also shows a
        // coupon of 800 times the value, halved, here 8.
        float perImpression = ecpm / 1000;
        // 换算金币 0.5
        int coin = Math.round(10000 * perImpression * 0.5f);
        // 计算提现券
        if (ecpm > 10) {
            // ecpm大于10，奖励名称中带提现券
            int coupon = Math.round(800 * perImpression * 0.5f);
            reward.setRewardName("金币+" + coupon + "提现券");
        } else {
            reward.setRewardName("金币");
        }

        reward.setRewardCount(coin);
        return reward;
    }

    /**
     * 广告关闭
     */
    @Override
    public void onAdClose() {
        super.onAdClose();
        adClosed = true;
        showReward();
    }

    /**
     * 广告已关闭且服务端已校验时弹出奖励框(两者先后不定：校验结果也可能在关闭之后才到)
     */
    void showReward() {
        // closeHandled makes this one-shot: a step verified after the dialog appeared still adds
        // to the totals but shows nothing.
        if (adClosed && rewardVerified && !closeHandled) {
            closeHandled = true;
            RewardDialog.getInstance().show(owner.loader.activity.mContext, 0, coinTotal, 0, couponTotal, "", "语音红包", new VoiceRewardCloseCallback(this));
        }
    }

    /**
     * 广告出错
     */
    @Override
    public void onAdError(int code) {
        super.onAdError(code);
        owner.loader.activity.mActivity.runOnUiThread(() -> AppUtils.showToast(owner.loader.activity.mActivity, "广告请求频繁，请稍后重试"));
    }

    @Override
    public void onRewardVerify(String adTitle, float adAmount, int stepNum, boolean rewardState) {
        super.onRewardVerify(adTitle, adAmount, stepNum, rewardState);
        // Each step is posted with the session ticket and a sign over title and amount joined,
        // e.g. title "a" with 1.5 signs "a1.5".
        new HttpRequest(owner.loader.activity.mActivity, new VoiceRewardVerifyCallback(this))
                .execute("https://api.rewardtask.example/api/v2/voice/index",
                        "stepnum=" + stepNum
                                + "&tagid=" + adTitle
                                + "&icpm=" + adAmount
                                + "&ticket=" + owner.response.get("ticket")
                                + "&sign=" + AppUtils.sign(adTitle + adAmount));
    }
}
