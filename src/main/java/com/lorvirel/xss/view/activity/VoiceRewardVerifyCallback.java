/*
 * Adds one verified step's coin and coupon to the listener's totals, keeps the latest message,
 * marks the reward verified and asks the listener to show the dialog if the ad has already closed.
 */
package com.lorvirel.xss.view.activity;

import android.util.ArrayMap;

import com.lorvirel.xss.http.HttpCallback;

class VoiceRewardVerifyCallback extends HttpCallback {
    final VoiceRewardListener rewardListener;

    VoiceRewardVerifyCallback(VoiceRewardListener listener) {
        rewardListener = listener;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> result) {
        // Totals add up across steps, so two steps paying 30 and 20 coin show 50.
        rewardListener.coinTotal += rewardListener.owner.loader.activity.parseint(result.get("coin"));
        rewardListener.couponTotal += rewardListener.owner.loader.activity.parseint(result.get("coupon"));
        rewardListener.message = rewardListener.owner.loader.activity.tostring(result.get("message"));
        rewardListener.rewardVerified = true;
        rewardListener.showReward();
    }
}
