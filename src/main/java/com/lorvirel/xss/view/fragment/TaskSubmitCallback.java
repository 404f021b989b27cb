/*
 * Submits the download task after the reward video closes, at most once per instance. With a
 * stored ticket, it posts the video id and ticket and clears the ticket. On success it dismisses
 * the dialog, reloads the task list and shows a reward popup whose closing resumes the fragment.
 * Without a ticket, it only shows a toast.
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

class TaskSubmitCallback extends RewardVideoManager.RewardVideoCallback {
    final TaskFragment fragment;
    final AlertDialog dialog;
    final int videoId;
    /**
     * Flipped on the first close, so later calls on this instance do nothing.
     */
    private boolean submitted = false;

    TaskSubmitCallback(TaskFragment fragment, AlertDialog dialog, int videoId) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.videoId = videoId;
    }

    @Override
    public void onAdClosed() {
        if (!submitted) {
            submitted = true;

            // An empty ticket sends nothing and only shows the "complete the task as required"
            // toast.
            if (!fragment.isEmpty(AppConfig.downloadTicket)) {
                new HttpRequest(fragment.activity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> data) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The task list reloads before the popup appears, so the list behind it is
                        // already up to date.
                        fragment.loadTaskList();
                        RewardDialog.getInstance().show(fragment.activity, 0, fragment.toInt(data.get("coin")), 0f, fragment.toInt(data.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener() {
                            @Override
                            public void onClose() {
                                fragment.onResume();
                            }
                        });
                    }
                }).execute("https://server.example/api/v2/videodown/index", "id=" + videoId + "&ticket=" + AppConfig.downloadTicket);
                // The body string already contains the ticket, so clearing it only prevents reuse
                // by a later submission.
                AppConfig.downloadTicket = "";
            } else {
                AppUtils.showToast(fragment.activity, "请按要求完成任务");
            }
        }
    }
}
