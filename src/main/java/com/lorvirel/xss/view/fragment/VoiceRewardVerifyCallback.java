/*
 * Adds each verified step's coins and coupons to the listener's totals and keeps the latest
 * message. It then lets the listener show the reward dialog if the ad has already closed.
 */
package com.lorvirel.xss.view.fragment;

import android.util.ArrayMap;

import com.lorvirel.xss.http.HttpCallback;

class VoiceRewardVerifyCallback extends HttpCallback {
    final VoiceRewardListener listener;

    VoiceRewardVerifyCallback(VoiceRewardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> res) {
        listener.coinReward = listener.coinReward + listener.loadCallback.request.fragment.toInt(res.get("coin"));
        listener.couponReward = listener.couponReward + listener.loadCallback.request.fragment.toInt(res.get("coupon"));
        listener.rewardMessage = listener.loadCallback.request.fragment.toStringSafe(res.get("message"));
        // rewarded must be set before showReward, which checks it along with adClosed.
        listener.rewarded = true;
        listener.showReward();
    }
}
