/*
 * Drives a trial task once the start request succeeds. It saves the returned ticket, registers a
 * package-added receiver if none exists, and plays a reward video. When the video closes, it
 * unregisters the receiver and, if a package name was recorded, reports the measured duration. A
 * "time" reply reopens the trial-step dialog. Otherwise the task state is cleared and a reward
 * popup is shown.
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

class TaskStartCallback extends HttpCallback {
    final ShiwanDialogCallback taskRef;
    final AlertDialog dialog;

    TaskStartCallback(ShiwanDialogCallback taskRef, AlertDialog dialog) {
        this.taskRef = taskRef;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> data) {
        // Static, so the report URL built after the video can read it.
        TaskFragment.ticket = taskRef.taskFragment.toStringSafe(data.get("ticket"));
        // Registers only when no receiver is held. It is nulled after unregistering, so each
        // registration is unregistered exactly once.
        if (taskRef.taskFragment.packageReceiver == null) {
            taskRef.taskFragment.packageReceiver = taskRef.taskFragment.new PackageAddedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // Package-added broadcasts carry a package: URI, so the filter needs this scheme to
            // match them.
            intentFilter.addDataScheme("package");
            taskRef.taskFragment.activity.registerReceiver(taskRef.taskFragment.packageReceiver, intentFilter);
        }
        // Task id 31 plays video type 30; any other id plays 29.
        int type = taskRef.taskFragment.currentTaskId == 31 ? 30 : 29;
        RewardVideoManager.getInstance().requestRewardVideo(taskRef.taskFragment.activity, type, "", new RewardVideoManager.RewardVideoCallback() {
            @Override
            public void onAdClosed() {
                if (taskRef.taskFragment.packageReceiver != null) {
                    taskRef.taskFragment.activity.unregisterReceiver(taskRef.taskFragment.packageReceiver);
                    taskRef.taskFragment.packageReceiver = null;
                }
                // With no recorded package name, the task is treated as unfinished: a toast is
                // shown and nothing is sent.
                if (taskRef.taskFragment.isEmpty(TaskFragment.packageName)) {
                    AppUtils.showToast(taskRef.taskFragment.activity, "请按要求完成任务");
                } else {
                    // For task 31, this is wall-clock milliseconds since installTime. For other
                    // tasks, it is the package's foreground time minus installTime.
                    long duration = (taskRef.taskFragment.currentTaskId == 31 ? System.currentTimeMillis() : taskRef.taskFragment.getForegroundTime(TaskFragment.packageName)) - TaskFragment.installTime;
                    TaskFragment.totalPlayTime = duration;
                    // The t parameter is the duration, then a two-digit random number from 00 to
                    // 98, then the uuid. For example, duration 60000 and random 42 give "6000042"
                    // plus the uuid.
                    new HttpRequest(taskRef.taskFragment.activity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> result) {
                            dialog.dismiss();
                            // A "time" key keeps the ticket and package state for another attempt
                            // and shows the step dialog with that value.
                            if (result.containsKey("time")) {
                                taskRef.taskFragment.showTrialStepDialog(taskRef.taskFragment.toInt(result.get("time")));
                            } else {
                                if (taskRef.taskFragment.shiwanDialog != null) {
                                    taskRef.taskFragment.shiwanDialog.dismiss();
                                    taskRef.taskFragment.shiwanDialog = null;
                                }
                                // Clearing these three statics ends the trial, so the next one
                                // starts from empty state.
                                TaskFragment.installTime = 0;
                                TaskFragment.ticket = "";
                                TaskFragment.packageName = "";
                                RewardDialog.getInstance().show(taskRef.taskFragment.activity, 0, taskRef.taskFragment.toInt(result.get("coin")), 0f, taskRef.taskFragment.toInt(result.get("coupon")),"","完成任务", new RewardDialog.RewardDialogListener() {
                                    @Override
                                    public void onClose() {
                                        taskRef.taskFragment.onResume();
                                    }
                                });            }
                        }
                    }).execute("https://server.example/api/v3/videodown3/index?id=" + taskRef.taskFragment.currentTaskId + "&ticket=" + TaskFragment.ticket + "&t=" + duration + String.format("%02d", new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
                }
            }
        });
    }
}
