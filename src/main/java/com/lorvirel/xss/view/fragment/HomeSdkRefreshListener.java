/*
 * Calls claimBigCoin on the SDK home fragment, reached through the stored BigCoinDialogCallback,
 * when the reward video closes and also when it fails.
 */
package com.lorvirel.xss.view.fragment;

import com.lorvirel.xss.manager.RewardVideoManager;

class HomeSdkRefreshListener extends RewardVideoManager.RewardVideoCallback {
    final HomeSdkFragment.BigCoinDialogCallback bigCoinCallback;

    HomeSdkRefreshListener(HomeSdkFragment.BigCoinDialogCallback bigCoinCallback) {
        this.bigCoinCallback = bigCoinCallback;
    }

    @Override
    public void onAdClosed() {
        bigCoinCallback.homeSdkFragment.claimBigCoin();
    }

    @Override
    public void onAdFailed() {
        bigCoinCallback.homeSdkFragment.claimBigCoin();
    }
}
