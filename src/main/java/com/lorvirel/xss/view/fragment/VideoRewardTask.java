/*
 * Reward-video callback that, on ad close, posts the video id and the shared download ticket to
 * the server and shows the returned coin and coupon reward. The rewarded flag and the clearing of
 * AppConfig.downloadTicket stop a second close from sending another report.
 */
package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;
import android.util.ArrayMap;

import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.view.dialog.RewardDialog;

/**
 * Reports a finished video task to the server once, using the ticket in AppConfig.downloadTicket.
 */
class VideoRewardTask extends RewardVideoManager.RewardVideoCallback {

    /**
     * Set on the first onAdClosed before any other check. Later calls therefore do nothing, even
     * when the first call found no ticket and only showed a toast.
     */
    private boolean rewarded = false;

    final HomeSdkFragment fragment;

    final AlertDialog dialog;

    final int videoId;

    VideoRewardTask(HomeSdkFragment fragment,
                             AlertDialog dialog,
                             int videoId) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.videoId = videoId;
    }

    @Override
    public void onAdClosed() {
        if (!rewarded) {
            rewarded = true;
            if (!AppUtils.isEmpty(AppConfig.downloadTicket)) {
                new HttpRequest(fragment.activity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> rewardData) {
                        // dialog may be null and is dismissed only when one was given.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        RewardDialog.getInstance().show(fragment.activity, 0, fragment.toInt(rewardData.get("coin")), 0, fragment.toInt(rewardData.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener() {
                            @Override
                            public void onClose() {
                                fragment.onResume();
                            }
                        });
                    }
                }).execute("https://api.example/api/v2/videodown/index", "id=" + videoId + "&ticket=" + AppConfig.downloadTicket);
                // The ticket is cleared right after execute is called, before the reply arrives.
                // The body string was already built with its value, so this report still carries
                // the ticket while any later report finds it empty.
                AppConfig.downloadTicket = "";
            } else {
                AppUtils.showToast(fragment.activity, "请按要求完成任务");
            }
        }
    }
}
