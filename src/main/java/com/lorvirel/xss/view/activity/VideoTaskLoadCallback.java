package com.lorvirel.xss.view.activity;

import android.util.ArrayMap;

import com.lorvirel.xss.http.HttpCallback;

/**
 * Passes the task-info reply of a video task (id 6, 11 or 13) and its id to showTaskRequirementDialog.
 */
class VideoTaskLoadCallback extends HttpCallback {
    final LingQuanActivity activity;
    final int taskId;

    VideoTaskLoadCallback(LingQuanActivity activity, int taskId) {
        this.activity = activity;
        this.taskId = taskId;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> data) {
        // The id comes from the request, not from the reply.
        activity.showTaskRequirementDialog(taskId, data);
    }
}
