/*
 * Handles the progress reply for a video task. While the watched count is below the maximum, it
 * inflates a full-screen overlay and writes the progress text both into that overlay and into the
 * host's own view. Once count reaches max, it marks the host's task completed.
 */
package com.lorvirel.xss.view.activity;

import android.app.Activity;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvirel.xss.http.HttpCallback;
import com.wlj.wukong.R;

class VideoTaskCallback extends HttpCallback {
    final VideoActivity.Task videoTask;
    final Activity activity;

    VideoTaskCallback(VideoActivity.Task task,Activity activity) {
        this.videoTask = task;
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> map) {
        // For example, count 2 and max 5 shows the overlay, while count 5 and max 5 sets
        // taskCompleted. The two values are compared through parseint.
        if (this.videoTask.host.parseint(map.get("count")) < this.videoTask.host.parseint(map.get("max"))) {
            View view = ((LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.plugin_video_cj, null, false);
            this.activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            this.videoTask.host.setText(view, R.id.pro_rw_text, "看" + map.get("max") + "个可完成任务，已看" + map.get("count") + "个，加油！");
            this.videoTask.host.setText(R.id.pro_rw_text, "看" + map.get("max") + "个可完成任务，已看" + map.get("count") + "个，加油！");
            return;
        }
        this.videoTask.host.taskCompleted = true;
    }
}
