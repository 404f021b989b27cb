/*
 * Runs once when a reward video ad closes. If AppConfig holds a download ticket, it sends the task
 * id and ticket to the server and clears the ticket. On success it dismisses the dialog, reloads
 * the coupon list and shows the coin and coupon reward, whose closing calls the activity's
 * onResume. Without a ticket it only shows a toast asking the user to complete the task as
 * required.
 */
package com.lorvirel.xss.view.activity;

import android.app.AlertDialog;
import android.util.ArrayMap;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.view.dialog.RewardDialog;

/**
 * Submits the watched-video task once after the reward ad closes, using the ticket in
 * AppConfig.downloadTicket.
 */
class LingQuanTaskRunner extends RewardVideoManager.RewardVideoCallback {
    final LingQuanActivity activity;
    final AlertDialog dialog;
    final int taskId;
    /**
     * Set on the first close, so a repeated onAdClosed sends no second request and shows no toast.
     */
    private boolean submitted = false;

    LingQuanTaskRunner(LingQuanActivity activity,AlertDialog dialog,int taskId) {
        this.activity = activity;
        this.dialog = dialog;
        this.taskId = taskId;
    }

    @Override
    public void onAdClosed() {
        if (!this.submitted) {
            this.submitted = true;
            if (!this.activity.strempty(AppConfig.downloadTicket)) {
                new HttpRequest(this.activity.mActivity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> map) {
                        if (LingQuanTaskRunner.this.dialog != null) {
                            LingQuanTaskRunner.this.dialog.dismiss();
                        }
                        LingQuanTaskRunner.this.activity.loadCouponList();
                        // coin and coupon are read from the reply with parseint and passed into
                        // the reward dialog alongside fixed zero values.
                        RewardDialog.getInstance().show(LingQuanTaskRunner.this.activity.mActivity, 0, LingQuanTaskRunner.this.activity.parseint(map.get("coin")), 0.0f, LingQuanTaskRunner.this.activity.parseint(map.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener(){
                            @Override
                            public void onClose() {
                                LingQuanTaskRunner.this.activity.onResume();
                            }
                        });
                    }
                }).execute("https://api.example/api/v2/videodown/index", "id=" + this.taskId + "&ticket=" + AppConfig.downloadTicket);
                // The query string already holds the ticket, so clearing it here does not change
                // this request. A later runner finds it empty and only shows the toast.
                AppConfig.downloadTicket = "";
                return;
            }
            AppUtils.showToast(this.activity.mActivity, "请按要求完成任务");
        }
    }
}
