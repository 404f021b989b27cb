/*
 * Handles the server's reply that starts a trial-install task. It stores the ticket in
 * HomeSdkFragment's static fields, registers a package-added receiver on the fragment and plays a
 * reward video. When the video closes, it unregisters the receiver and, if a pending package was
 * recorded, reports the elapsed time with the ticket. The reply either starts an install countdown
 * or clears the shared static task state and shows the reward dialog. Because ticket,
 * pendingPackage and startTime are static, every fragment instance reads and resets the same
 * values.
 */
package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.ArrayMap;

import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.view.dialog.RewardDialog;

import java.util.Random;

class AdCompleteListener extends HttpCallback {

    final HomeSdkFragment.ShiwanLoadCallback owner;

    final AlertDialog dialog;

    AdCompleteListener(HomeSdkFragment.ShiwanLoadCallback owner,
                        AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> params) {
        HomeSdkFragment.ticket = owner.fragment.toStringSafe(params.get("ticket"));

        // 注册安装广播
        if (owner.fragment.packageAddedReceiver == null) {
            owner.fragment.packageAddedReceiver = owner.fragment.new PackageAddedReceiver();
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageFilter.addDataScheme("package");
            owner.fragment.activity.registerReceiver(owner.fragment.packageAddedReceiver, packageFilter);
        }

        // 获取广告视频任务
        RewardVideoManager.getInstance().requestRewardVideo(owner.fragment.activity, owner.fragment.videoTaskId == 31 ? 30 : 29, "", new RewardVideoManager.RewardVideoCallback() {
            @Override
            public void onAdClosed() {
                if (owner.fragment.packageAddedReceiver != null) {
                    owner.fragment.activity.unregisterReceiver(owner.fragment.packageAddedReceiver);
                    owner.fragment.packageAddedReceiver = null;
                }

                // With no pending package, no install was recorded while the video ran, so only a
                // toast is shown and nothing is reported.
                if (AppUtils.isEmpty(HomeSdkFragment.pendingPackage)) {
                    AppUtils.showToast(owner.fragment.activity, "请按要求完成任务");
                    return;
                }

                // For task 31 the end time is now. Otherwise it is the foreground time the
                // fragment returns for the pending package. For example, startTime 1000 and an end
                // of 61000 give an elapsedTime of 60000.
                long elapsedTime = (owner.fragment.videoTaskId == 31 ? System.currentTimeMillis() : owner.fragment.getForegroundTime(HomeSdkFragment.pendingPackage)) - HomeSdkFragment.startTime;
                HomeSdkFragment.accumulatedTime = elapsedTime;
                // The t parameter is elapsedTime followed by a zero-padded random value from 00 to
                // 98 and the user's uuid. For example, 60000, 7 and uuid u give t=6000007u. The
                // body argument is null.
                new HttpRequest(owner.fragment.activity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> rewardData) {
                        dialog.dismiss();

                        // A reply with time shows the countdown with that value and keeps ticket,
                        // startTime and pendingPackage for a later report. Only a reply without it
                        // finishes the task.
                        if (rewardData.containsKey("time")) {
                            owner.fragment.showInstallCountdown(owner.fragment.toInt(rewardData.get("time")));
                        } else {
                            // stepDialog is dismissed and nulled so that a later task starts
                            // without the old step dialog.
                            if (owner.fragment.stepDialog != null) {
                                owner.fragment.stepDialog.dismiss();
                                owner.fragment.stepDialog = null;
                            }
                            // 重置数据
                            HomeSdkFragment.startTime = 0;
                            HomeSdkFragment.ticket = "";
                            HomeSdkFragment.pendingPackage = "";

                            RewardDialog.getInstance().show(owner.fragment.activity, 0, owner.fragment.toInt(rewardData.get("coin")), 0, owner.fragment.toInt(rewardData.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener() {
                                @Override
                                public void onClose() {
                                    owner.fragment.onResume();
                                }
                            });
                        }
                    }
                }).execute("https://api.example/api/v3/videodown3/index?id=" + owner.fragment.videoTaskId + "&ticket=" + HomeSdkFragment.ticket + "&t=" + elapsedTime + String.format("%02d", new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
            }
        });
    }
}
