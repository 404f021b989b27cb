/*
 * Handles the reply for trial tasks 30 and 31 by showing the task dialog with its coin and coupon
 * rewards. Starting requires usage access for any task but 31, which times by wall clock, and then
 * requests a start ticket for HomeTicketCallback. Closing or an error lowers the shared dialog
 * flag and reruns the fragment's onResume. Closing also drops the package receiver and the static
 * trial state.
 */
package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.wlj.wukong.R;

class TrialDialogCallback extends HttpCallback {

    final HomeFragment homeFragment;

    TrialDialogCallback(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onError() {
        AppConfig.dialogShowing = false;
        homeFragment.onResume();
    }

    @Override
    public void onError(ArrayMap<String, Object> result, Context context) {
        super.onError(result, context);
        AppConfig.dialogShowing = false;
        homeFragment.onResume();
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> result) {
        AlertDialog dialog = new AlertDialog.Builder(homeFragment.activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        dialog.setCancelable(false);
        homeFragment.setWindowText(window, R.id.jine, "+" + result.get("coin"));
        homeFragment.setWindowText(window, R.id.tixianquan, "+" + result.get("coupon"));
        homeFragment.setWindowText(window, R.id.content, "点击下方按钮观看完整广告视频，再下载视频内推荐的APP并注册体验60秒以上，最后回到本页领取奖励。");
        homeFragment.setWindowText(window, R.id.tip, "<font color='#FC0C0C'>注：</font>若无APP下载请重新开始任务");
        window.findViewById(R.id.tip).setVisibility(View.VISIBLE);
        window.findViewById(R.id.start_shiwan).setVisibility(View.VISIBLE);
        // Inside this lambda, this is the callback itself rather than the fragment, so
        // HomeTicketCallback receives the callback and this dialog.
        window.findViewById(R.id.btn).setOnClickListener(v -> {
            // 按使用时长计时的任务需要使用情况访问权限
            if (homeFragment.taskType != 31 && !homeFragment.hasUsageStatsPermission()) {
                homeFragment.showUsageAccessDialog();
            } else {
                new HttpRequest(homeFragment.activity, new HomeTicketCallback(this, dialog), "GET").execute("https://app-server.example/api/v3/videodown3/start?id=" + homeFragment.taskType, null);
            }
        });
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            // The receiver field is nulled after unregistering so onDestroy does not unregister it
            // again.
            if (homeFragment.packageReceiver != null) {
                homeFragment.activity.unregisterReceiver(homeFragment.packageReceiver);
                homeFragment.packageReceiver = null;
            }
            HomeFragment.foregroundStart = 0L;
            HomeFragment.trialTicket = "";
            HomeFragment.installedPackage = "";
            AppConfig.dialogShowing = false;
            homeFragment.onResume();
        });
    }
}
