/*
 * Forwards both the close and the failure of the reward video ad to onRewardVideoEnd, so the
 * activity continues the same way whether the ad closed or failed.
 */
package com.lorvirel.xss.view.activity;

import com.lorvirel.xss.manager.RewardVideoManager;

// 广告回调
class ZhuanPanCallback extends RewardVideoManager.RewardVideoCallback {
    final ZhuanPanActivity activity;

    ZhuanPanCallback(ZhuanPanActivity zhuanPanActivity) {
        this.activity = zhuanPanActivity;
    }

    @Override
    public void onAdClosed() {
        this.activity.onRewardVideoEnd();
    }

    @Override
    public void onAdFailed() {
        this.activity.onRewardVideoEnd();
    }
}
