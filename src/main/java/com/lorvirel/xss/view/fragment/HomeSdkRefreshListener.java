package com.lorvirel.xss.view.fragment;

import com.lorvirel.xss.manager.RewardVideoManager;

/**
 * Claims the big coin whether the video closes or fails.
 */
class HomeSdkRefreshListener extends RewardVideoManager.RewardVideoCallback {
    final HomeSdkFragment.BigCoinDialogCallback taskRef;

    HomeSdkRefreshListener(HomeSdkFragment.BigCoinDialogCallback taskRef) {
        this.taskRef = taskRef;
    }

    @Override
    public void onAdClosed() {
        taskRef.homeSdkFragment.claimBigCoin();
    }

    @Override
    public void onAdFailed() {
        taskRef.homeSdkFragment.claimBigCoin();
    }
}
