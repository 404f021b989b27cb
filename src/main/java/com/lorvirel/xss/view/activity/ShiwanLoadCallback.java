/*
 * Shows the intro dialog for install-and-try tasks 30 and 31 once their reward amounts load. Its
 * start button needs usage-access permission for every task except 31, because those tasks time
 * play through foreground usage stats while 31 uses the clock; it then asks the server for a
 * ticket and hands the dialog to LingQuanTicketCallback. Closing drops the package receiver and
 * clears the activity's shared statics so nothing from this attempt carries over.
 */
package com.lorvirel.xss.view.activity;

import android.app.AlertDialog;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;

import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.wlj.wukong.R;

class ShiwanLoadCallback extends HttpCallback {
    final LingQuanActivity activity;

    ShiwanLoadCallback(LingQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> result) {
        AlertDialog dialog = new AlertDialog.Builder(activity.mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        dialog.setCancelable(false);

        activity.setText(window, R.id.jine, "+" + result.get("coin"));
        activity.setText(window, R.id.tixianquan, "+" + result.get("coupon"));
        activity.setText(window, R.id.content, "点击下方按钮观看完整广告视频，再下载视频内推荐的APP并注册体验60秒以上，最后回到本页领取奖励。");
        activity.setText(window, R.id.tip, "<font color='#FC0C0C'>注：</font>若无APP下载请重新开始任务");
        window.findViewById(R.id.tip).setVisibility(View.VISIBLE);

        window.findViewById(R.id.start_shiwan).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn).setOnClickListener(v -> {
            if (activity.taskId != 31) {
                // Without permission the guide dialog opens and no request is sent; the user taps
                // start again after granting it.
                if (activity.hasUsageStatsPermission()) {
                    new HttpRequest(activity.mActivity, new LingQuanTicketCallback(this, dialog), "GET")
                            .execute("https://api.rewardtask.example/api/v3/videodown3/start?id=" + activity.taskId, null);
                } else {
                    activity.showUsagePermissionDialog();
                }
            } else {
                new HttpRequest(activity.mActivity, new LingQuanTicketCallback(this, dialog), "GET")
                        .execute("https://api.rewardtask.example/api/v3/videodown3/start?id=" + activity.taskId, null);
            }
        });
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            // Unregisters only when set, since the receiver may never have been registered or may
            // have removed itself after an install.
            if (activity.packageAddedReceiver != null) {
                activity.mActivity.unregisterReceiver(activity.packageAddedReceiver);
                activity.packageAddedReceiver = null;
            }
            LingQuanActivity.installStartTime = 0;
            LingQuanActivity.videoTicket = "";
            LingQuanActivity.installedPackage = "";
        });
    }
}
