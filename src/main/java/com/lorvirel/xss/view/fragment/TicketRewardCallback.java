/*
 * After a successful request, plays reward video type 9 with the ticket from the response. Once
 * the reward is granted, it checks for updates, reloads the task list and shows a popup with the
 * granted reward and coupon. Closing the popup resumes the fragment.
 */
package com.lorvirel.xss.view.fragment;

import android.util.ArrayMap;

import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.view.dialog.RewardDialog;

class TicketRewardCallback extends HttpCallback {
    final TaskFragment fragment;

    TicketRewardCallback(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> data) {
        // The ticket comes straight from this response, so each request gets its own video ticket.
        RewardVideoManager.getInstance().requestRewardVideo(fragment.activity, 9, fragment.toStringSafe(data.get("ticket")), new RewardVideoManager.RewardVideoCallback() {
            @Override
            public void onRewardGranted(ArrayMap<String, Object> result) {
                fragment.checkUpdate();
                fragment.loadTaskList();
                // Values are read from the reward result, not from the earlier response.
                RewardDialog.getInstance().show(fragment.activity, 0, fragment.toInt(result.get("reward")), 0f, fragment.toInt(result.get("coupon")),"","", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onClose() {
                        fragment.onResume();
                    }
                });        }
        });
    }
}
