package com.lorvirel.xss.view.fragment;

import com.lorvirel.xss.manager.RewardVideoManager;

/**
 * Claims the big-coin reward whether the video closes or fails.
 */
class HomeRefreshListener extends RewardVideoManager.RewardVideoCallback {
    final HomeFragment.BigCoinCallback taskRef;

    HomeRefreshListener(HomeFragment.BigCoinCallback taskRef) {
        this.taskRef = taskRef;
    }

    @Override
    public void onAdClosed() {
        taskRef.homeFragment.claimBigCoinReward();
    }

    @Override
    public void onAdFailed() {
        taskRef.homeFragment.claimBigCoinReward();
    }
}
