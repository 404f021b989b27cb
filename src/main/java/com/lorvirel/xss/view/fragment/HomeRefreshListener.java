/*
 * Claims the big-coin reward on the home fragment, reached through the given BigCoinCallback,
 * whether the reward video closes or fails.
 */
package com.lorvirel.xss.view.fragment;

import com.lorvirel.xss.manager.RewardVideoManager;

class HomeRefreshListener extends RewardVideoManager.RewardVideoCallback {
    final HomeFragment.BigCoinCallback callback;

    HomeRefreshListener(HomeFragment.BigCoinCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdClosed() {
        callback.homeFragment.claimBigCoinReward();
    }

    @Override
    public void onAdFailed() {
        callback.homeFragment.claimBigCoinReward();
    }
}
