/*
 * Runs after a reward video closes and submits the download task at most once. With a stored
 * download ticket, it posts the video id and ticket, clears the ticket, and on success dismisses
 * the dialog and shows a reward popup. When the popup closes, the fragment resumes. Without a
 * ticket it only shows a toast.
 */
package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;
import android.util.ArrayMap;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.view.dialog.RewardDialog;

class HomeSubmitCallback extends RewardVideoManager.RewardVideoCallback {
    final HomeFragment fragment;
    final AlertDialog dialog;
    final int videoId;
    /**
     * Set on the first onAdClosed, so a repeated close on the same instance never sends a second
     * submission.
     */
    private boolean submitted = false;

    HomeSubmitCallback(HomeFragment fragment, AlertDialog dialog, int videoId) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.videoId = videoId;
    }

    @Override
    public void onAdClosed() {
        if (!submitted) {
            submitted = true;

            // With an empty ticket, nothing is sent and the user is told to finish the task as
            // required.
            if (!AppUtils.isEmpty(AppConfig.downloadTicket)) {
                new HttpRequest(fragment.activity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> data) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The coin and coupon values come from the response. Closing the popup
                        // calls onResume so the fragment reloads its state.
                        RewardDialog.getInstance().show(fragment.activity, 0, fragment.toInt(data.get("coin")), 0f, fragment.toInt(data.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener() {
                            @Override
                            public void onClose() {
                                fragment.onResume();
                            }
                        });
                    }
                }).execute("https://server.example/api/v2/videodown/index", "id=" + videoId + "&ticket=" + AppConfig.downloadTicket);
                // The request body was already built with the ticket, so clearing it here does not
                // change what is sent. It stops the ticket from being reused.
                AppConfig.downloadTicket = "";
            } else {
                AppUtils.showToast(fragment.activity, "请按要求完成任务");
            }
        }
    }
}
