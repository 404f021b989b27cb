/*
 * Handles the server reply that issues a video ticket. It stores the ticket in LingQuanActivity,
 * registers a package-added receiver if none is registered, then requests a reward video. When the
 * ad closes, the receiver is unregistered and, if an installed package was recorded, the elapsed
 * time since installStartTime is sent with the ticket. A reply containing "time" reopens the
 * install step dialog with that value. Any other reply clears the static install state and shows
 * the coin and coupon reward.
 */
package com.lorvirel.xss.view.activity;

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

class LingQuanTicketCallback extends HttpCallback {
    final ShiwanLoadCallback owner;
    final AlertDialog dialog;

    LingQuanTicketCallback(ShiwanLoadCallback shiwanLoadCallback,AlertDialog alertDialog) {
        this.owner = shiwanLoadCallback;
        this.dialog = alertDialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> map) {
        LingQuanActivity.videoTicket = this.owner.activity.tostring(map.get("ticket"));
        // Registering only while the field is null avoids a double registration. onAdClosed sets
        // it back to null, so the next ticket registers again.
        if (this.owner.activity.packageAddedReceiver == null) {
            this.owner.activity.packageAddedReceiver = this.owner.activity.new PackageAddedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            this.owner.activity.mActivity.registerReceiver(this.owner.activity.packageAddedReceiver, filter);
        }
        // Task 31 passes 30 as the second argument to requestRewardVideo, and every other task
        // passes 29.
        RewardVideoManager.getInstance().requestRewardVideo(this.owner.activity.mActivity, this.owner.activity.taskId == 31 ? 30 : 29, "", new RewardVideoManager.RewardVideoCallback() {
            @Override
            public void onAdClosed() {
                if (LingQuanTicketCallback.this.owner.activity.packageAddedReceiver != null) {
                    LingQuanTicketCallback.this.owner.activity.mActivity.unregisterReceiver(LingQuanTicketCallback.this.owner.activity.packageAddedReceiver);
                    LingQuanTicketCallback.this.owner.activity.packageAddedReceiver = null;
                }
                // An empty installedPackage means no install was recorded, so nothing is sent and
                // the toast asks the user to finish the task.
                if (LingQuanTicketCallback.this.owner.activity.strempty(LingQuanActivity.installedPackage)) {
                    AppUtils.showToast(LingQuanTicketCallback.this.owner.activity.mActivity, "请按要求完成任务");
                    return;
                }
                long endTime;
                // Task 31 ends the interval at the current time, while other tasks use the
                // foreground time reported for the installed package. For example,
                // installStartTime 1000 with an end of 61000 gives accumulatedTime 60000.
                if (LingQuanTicketCallback.this.owner.activity.taskId == 31) {
                    endTime = System.currentTimeMillis();
                } else {
                    endTime = LingQuanTicketCallback.this.owner.activity.getForegroundTime(LingQuanActivity.installedPackage);
                }
                LingQuanActivity.accumulatedTime = endTime - LingQuanActivity.installStartTime;
                // The t parameter is the elapsed time followed directly by two zero-padded random
                // digits (00 to 98) and the user's uuid. For example, 60000 with random 7 gives
                // 6000007 and then the uuid. The query is in the URL and the second execute
                // argument is null.
                new HttpRequest(LingQuanTicketCallback.this.owner.activity.mActivity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> map) {
                        // The ticket dialog is dismissed on every successful reply, before the
                        // "time" branch.
                        LingQuanTicketCallback.this.dialog.dismiss();
                        if (map.containsKey("time")) {
                            LingQuanTicketCallback.this.owner.activity.showInstallStepDialog(LingQuanTicketCallback.this.owner.activity.parseint(map.get("time")));
                            return;
                        }
                        // stepDialog is nulled after dismissal so a later check does not dismiss
                        // it again.
                        if (LingQuanTicketCallback.this.owner.activity.stepDialog != null) {
                            LingQuanTicketCallback.this.owner.activity.stepDialog.dismiss();
                            LingQuanTicketCallback.this.owner.activity.stepDialog = null;
                        }
                        // Resetting these statics ends the install cycle, so a later task does not
                        // reuse this ticket, start time or package.
                        LingQuanActivity.installStartTime = 0;
                        LingQuanActivity.videoTicket = "";
                        LingQuanActivity.installedPackage = "";
                        RewardDialog.getInstance().show(LingQuanTicketCallback.this.owner.activity.mActivity, 0, LingQuanTicketCallback.this.owner.activity.parseint(map.get("coin")), 0.0f, LingQuanTicketCallback.this.owner.activity.parseint(map.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener(){
                            @Override
                            public void onClose() {
                                LingQuanTicketCallback.this.owner.activity.onResume();
                            }
                        });
                    }
                }).execute("https://api.example/api/v3/videodown3/index?id=" + LingQuanTicketCallback.this.owner.activity.taskId + "&ticket=" + LingQuanActivity.videoTicket + "&t=" + LingQuanActivity.accumulatedTime + String.format("%02d", new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
            }
        });
    }
}
