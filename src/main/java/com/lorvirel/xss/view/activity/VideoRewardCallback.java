package com.lorvirel.xss.view.activity;

import android.util.ArrayMap;

import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.view.dialog.RewardDialog;

/**
 * The ticket video task (id 9): plays reward video 9 with the ticket of the reply. When the server
 * grants the reward, it reloads the user and the task list, then shows the reward dialog; closing it
 * reloads the page.
 */
class VideoRewardCallback extends HttpCallback {
    final LingQuanActivity activity;

    VideoRewardCallback(LingQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> data) {
        // Scene 9, with the ticket taken from the first reply; an empty or missing ticket is
        // passed as it comes.
        RewardVideoManager.getInstance().requestRewardVideo(activity.mActivity, 9, activity.tostring(data.get("ticket")), new RewardVideoManager.RewardVideoCallback() {
            @Override
            public void onRewardGranted(ArrayMap<String, Object> result) {
                // The user and the task list are reloaded before the dialog, so the page behind it
                // shows the new values.
                activity.updateuser();
                activity.loadCouponList();
                // The coin reward and coupon come from the video's result; the dialog gets no
                // ticket.
                RewardDialog.getInstance().show(activity.mActivity, 0, activity.parseint(result.get("reward")), 0f, activity.parseint(result.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onClose() {
                        // Called directly to reload the page; this is not a real lifecycle resume.
                        activity.onResume();
                    }
                });
            }
        });
    }
}
