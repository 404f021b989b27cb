/*
 * Turns the task-info response for the install trials into a non-cancelable dialog that shows the
 * coin and coupon rewards, then drives the next step from its buttons. Starting asks for usage
 * access first when it is needed, and otherwise sends a start request whose result goes to
 * TaskStartCallback along with this dialog. Closing removes the install receiver and clears the
 * static trial state that TaskFragment shares with its completion check.
 */
package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;

import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.wlj.wukong.R;

class ShiwanDialogCallback extends HttpCallback {
    final TaskFragment taskFragment;

    ShiwanDialogCallback(TaskFragment fragment) {
        this.taskFragment = fragment;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> res) {
        final AlertDialog dialog = new AlertDialog.Builder(taskFragment.activity).create();
        Window window = dialog.getWindow();
        // The dialog is shown before setContentView because AlertDialog builds its own content on
        // first show, which would replace a layout set earlier.
        dialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        dialog.setCancelable(false);

        taskFragment.setWindowText(window, R.id.jine, "+" + res.get("coin"));
        taskFragment.setWindowText(window, R.id.tixianquan, "+" + res.get("coupon"));
        taskFragment.setWindowText(window, R.id.content, "点击下方按钮观看完整广告视频，再下载视频内推荐的APP并注册体验60秒以上，最后回到本页领取奖励。");
        taskFragment.setWindowText(window, R.id.tip, "<font color='#FC0C0C'>注：</font>若无APP下载请重新开始任务");
        window.findViewById(R.id.tip).setVisibility(View.VISIBLE);
        window.findViewById(R.id.start_shiwan).setVisibility(View.VISIBLE);

        window.findViewById(R.id.btn).setOnClickListener(view -> {
            // Task 31 does not need usage-stats access
            if (taskFragment.currentTaskId != 31 && !taskFragment.hasUsageStatsPermission()) {
                taskFragment.showUsageAccessDialog();
            } else {
                // The task id is read from the fragment at click time. startTrialTask set it
                // before this dialog was requested.
                new HttpRequest(taskFragment.activity, new TaskStartCallback(this, dialog), "GET")
                        .execute("https://task-api.example/api/v3/videodown3/start?id=" + taskFragment.currentTaskId, null);
            }
        });
        // Closing resets installTime, ticket and packageName so that a later completion check or a
        // new install starts from zero. The receiver is unregistered only if it is still
        // registered, and the field is nulled so onDestroy does not unregister it a second time.
        window.findViewById(R.id.close).setOnClickListener(view -> {
            dialog.dismiss();
            if (taskFragment.packageReceiver != null) {
                taskFragment.activity.unregisterReceiver(taskFragment.packageReceiver);
                taskFragment.packageReceiver = null;
            }
            TaskFragment.installTime = 0L;
            TaskFragment.ticket = "";
            TaskFragment.packageName = "";
        });
    }
}
