/*
 * Drives a trial-install task after the ticket request succeeds. It stores the returned ticket,
 * registers a package-added receiver if none exists, then plays a reward video. When the video
 * closes, it unregisters the receiver and, if an installed package was recorded, reports the
 * measured time with the ticket. A "time" reply reopens the install-step dialog. Any other reply
 * clears the task state and shows the reward popup.
 */
package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.ArrayMap;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.view.dialog.RewardDialog;

import java.util.Random;

class HomeTicketCallback extends HttpCallback {
    final TrialDialogCallback taskRef;
    final AlertDialog dialog;

    HomeTicketCallback(TrialDialogCallback taskRef, AlertDialog dialog) {
        this.taskRef = taskRef;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> data) {
        // Kept in a static field because the report built after the video reads it back.
        HomeFragment.trialTicket = taskRef.homeFragment.toStringSafe(data.get("ticket"));
        // The null check keeps a single registration. The receiver is set back to null after
        // unregistering, so the next success registers it again and unregister never runs twice
        // for one registration.
        if (taskRef.homeFragment.packageReceiver == null) {
            taskRef.homeFragment.packageReceiver = taskRef.homeFragment.new PackageAddedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // Package-added broadcasts carry a package: data URI, and a filter with no data scheme
            // would not match them.
            intentFilter.addDataScheme("package");
            taskRef.homeFragment.activity.registerReceiver(taskRef.homeFragment.packageReceiver, intentFilter);
        }
        // Task type 31 requests video type 30; every other task type requests 29.
        int type = taskRef.homeFragment.taskType == 31 ? 30 : 29;
        RewardVideoManager.getInstance().requestRewardVideo(taskRef.homeFragment.activity, type, "", new RewardVideoManager.RewardVideoCallback() {
            @Override
            public void onAdClosed() {
                if (taskRef.homeFragment.packageReceiver != null) {
                    taskRef.homeFragment.activity.unregisterReceiver(taskRef.homeFragment.packageReceiver);
                    taskRef.homeFragment.packageReceiver = null;
                }
                // An empty installedPackage counts as not done: only a toast, and no report is
                // sent.
                if (AppUtils.isEmpty(HomeFragment.installedPackage)) {
                    AppUtils.showToast(taskRef.homeFragment.activity, "请按要求完成任务");
                } else {
                    // For type 31 this is wall time since foregroundStart; otherwise the app's
                    // usage time minus foregroundStart.
                    long usageTime = (taskRef.homeFragment.taskType == 31 ? System.currentTimeMillis() : taskRef.homeFragment.getAppUsageTime(HomeFragment.installedPackage)) - HomeFragment.foregroundStart;
                    // Also saved statically, alongside the value sent in the t parameter.
                    HomeFragment.totalForegroundTime = usageTime;
                    // The t parameter joins usageTime, a two-digit random number from 00 to 98,
                    // and the user's uuid. For example, usageTime 45000 and random 7 give
                    // "4500007" followed by the uuid.
                    new HttpRequest(taskRef.homeFragment.activity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> result) {
                            dialog.dismiss();
                            // With "time" present, the ticket and package state stay as they are
                            // and the step dialog shows that value.
                            if (result.containsKey("time")) {
                                taskRef.homeFragment.showInstallStepDialog(taskRef.homeFragment.toInt(result.get("time")));
                            } else {
                                if (taskRef.homeFragment.installDialog != null) {
                                    taskRef.homeFragment.installDialog.dismiss();
                                    taskRef.homeFragment.installDialog = null;
                                }
                                // Resetting these three statics means the next trial starts with
                                // no leftover start time, ticket or package.
                                HomeFragment.foregroundStart = 0;
                                HomeFragment.trialTicket = "";
                                HomeFragment.installedPackage = "";
                                RewardDialog.getInstance().show(taskRef.homeFragment.activity, 0, taskRef.homeFragment.toInt(result.get("coin")), 0f, taskRef.homeFragment.toInt(result.get("coupon")),"","完成任务", new RewardDialog.RewardDialogListener() {
                                    @Override
                                    public void onClose() {
                                        taskRef.homeFragment.onResume();
                                    }
                                });            }
                        }
                    }).execute("https://server.example/api/v3/videodown3/index?id=" + taskRef.homeFragment.taskType + "&ticket=" + HomeFragment.trialTicket + "&t=" + usageTime + String.format("%02d", new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
                }
            }
        });
    }
}
