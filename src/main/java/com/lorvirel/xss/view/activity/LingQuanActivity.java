/*
 * Shows the coupon task list fetched from the server and runs each kind of task from a tap on its
 * row to a reward dialog. loadCouponList feeds renderTaskList and updateCouponProgress, and
 * bindTaskClick or bindFinishedTaskClick route each row by its server id. The install-and-try
 * tasks run in steps across pause and resume: broadcast receivers record the installed package and
 * a start time, dialogs launch that app, and onResume calls settleTrial and checkTrialCompletion
 * to report the time played. Static fields carry this state between callbacks and helper classes,
 * so every flow clears them when it ends or is abandoned.
 */
package com.lorvirel.xss.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fendasz.moku.planet.entity.MokuOptions;
import com.fendasz.moku.planet.helper.MokuHelper;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.view.BaseActivity;
import com.lorvirel.xss.view.MainActivity;
import com.lorvirel.xss.view.WxLoginActivity;
import com.lorvirel.xss.view.activity.bdnews.BdNewsCustomListActivity;
import com.lorvirel.xss.view.activity.bdnews.BdNewsListActivity;
import com.lorvirel.xss.view.dialog.RewardDialog;
import com.wlj.wukong.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

public class LingQuanActivity extends BaseActivity {
    /**
     * Ticket sent with the time report in checkTrialCompletion; it is cleared together with
     * installedPackage and installStartTime whenever the install-step flow ends or is abandoned.
     */
    static String videoTicket = "";
    /**
     * Package recorded by PackageAddedReceiver; the step dialog launches it, and for tasks other
     * than 31 its foreground time is measured.
     */
    static String installedPackage = "";
    /**
     * For task 31 this is a wall-clock time in ms; for other tasks it is the package's total
     * foreground ms, so it is only ever subtracted from a reading of the same kind.
     */
    static long installStartTime;    // 体验开始时的计时基准
    /**
     * Task 31 only: play time summed over the returns to this screen; each report adds the latest
     * visit to it and sends the sum.
     */
    static long accumulatedTime;

    /**
     * Set once the ad-click ticket arrives; onAdClosed pays out only when it is true.
     */
    private boolean    ticketObtained = false;
    /**
     * Package installed during task 27, as seen by InstallBroadcastReceiver; the trial dialogs
     * launch it and show its name.
     */
    private String     targetPackage  = "";
    /**
     * Ticket from the ad-click request; while it is non-empty, further clicks on the same ad send
     * nothing.
     */
    private String     taskTicket     = "";
    /**
     * Set after the task-27 app was launched, so the next onResume settles the trial once and
     * clears it.
     */
    private boolean    launchedTargetApp = false;
    /**
     * Ticket returned by the start request; settleTrial does nothing while it is empty.
     */
    private String     endTicket      = "";
    private InstallBroadcastReceiver installReceiver;
    /**
     * Static so it survives while the user is in the other app; checkTrialCompletion clears it
     * before reporting, so a second resume sends nothing.
     */
    private static boolean  awaitingReturn; // true=等待从体验页返回
    PackageAddedReceiver   packageAddedReceiver;

    /**
     * The single install-step dialog, reused so a repeated short-time report updates its text
     * instead of stacking a new dialog; null means none is shown.
     */
    AlertDialog stepDialog;
    /**
     * Countdown timers of the rows now on screen, kept so they can be stopped when the list is
     * rebuilt or the activity is destroyed.
     */
    private final ArrayList<CountDownTimer> rowTimers = new ArrayList<>();

    /**
     * Id of the install-and-try task in progress (30 or 31); it selects wall-clock or usage-stats
     * timing and the step wording.
     */
    int taskId = 0;

    /**
     * Rebuilds the rows from the server's items list. Items with st 3 get no row, id 10 gets the
     * sign-in layout, and every other item shows its rewards, optional progress and a button
     * chosen by its state: 0 opens the task, 1 either counts down or offers a claim, and any other
     * value is shown as finished.
     */
    private void renderTaskList(ArrayMap<String, Object> data) {
        // Each item is a map whose st, id, title, desc, coupon, jinbi, high, rate, text and time
        // keys drive one row.
        ArrayList items = (ArrayList) data.get("items");
        LinearLayout container = findViewById(R.id.content);
        container.removeAllViews();
        // Timers from the previous list still point at removed rows and would call loadCouponList
        // again when they finish, so they are stopped before new rows are made.
        cancelRowTimers();
        for (int i = 0; i < items.size(); ++i) {
            ArrayMap item = (ArrayMap) items.get(i);
            int state = parseint(item.get("st"));
            int id = parseint(item.get("id"));
            if (state != 3) {
                View row = View.inflate(mActivity, R.layout.item_task, null);
                // Id 10 is the sign-in entry; its icon shows as finished unless st is 0.
                if (id == 10) {
                    setText(row, R.id.qiandao_title, item.get("title"));
                    setText(row, R.id.qiandao_desc, item.get("desc"));
                    // Logged-in users open sign-in, others the login screen; request code 0 lets
                    // onActivityResult close this screen when the child returns RESULT_OK.
                    row.setOnClickListener(v -> startActivityForResult(
                            new Intent(mContext, AppConfig.isLogin ? QianDaoActivity.class : WxLoginActivity.class), 0));
                    ((ImageView) row.findViewById(R.id.qiandao_btn)).setImageResource(
                            state == 0 ? R.drawable.task_qiandao : R.drawable.task_qiandao_finish);
                    row.findViewById(R.id.qiandao).setVisibility(View.VISIBLE);
                } else {
                    // Corners follow position: the last row is rounded at the bottom without a
                    // divider, index 1 is rounded at the top, the rest are plain white. When index
                    // 1 is also the last, the bottom style wins because that test comes first.
                    if (i == items.size() - 1) {
                        row.findViewById(R.id.task).setBackgroundResource(R.drawable.radius_white_bottom_10);
                        row.findViewById(R.id.line).setVisibility(View.GONE);
                    } else if (i == 1) {
                        row.findViewById(R.id.task).setBackgroundResource(R.drawable.radius_white_top_10);
                        row.findViewById(R.id.line).setVisibility(View.VISIBLE);
                    } else {
                        row.findViewById(R.id.task).setBackgroundColor(Color.parseColor("#ffffff"));
                        row.findViewById(R.id.line).setVisibility(View.VISIBLE);
                    }
                    setText(row, R.id.title, item.get("title"));
                    setText(row, R.id.desc, item.get("desc"));
                    // A numeric coupon shows as "+n" and only when above 0, e.g. "5" gives "+5"; a
                    // value that is not a number is shown as it is and hidden only when empty.
                    try {
                        int coupon = Integer.parseInt(tostring(item.get("coupon")));
                        setText(row, R.id.tixianquan_text, "+" + coupon);
                        row.findViewById(R.id.tixianquan).setVisibility(coupon > 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        setText(row, R.id.tixianquan_text, item.get("coupon"));
                        row.findViewById(R.id.tixianquan).setVisibility(strempty(item.get("coupon")) ? View.GONE : View.VISIBLE);
                    }
                    // INVISIBLE rather than GONE keeps the badges' space whether or not high is 1.
                    row.findViewById(R.id.zg_jinbi).setVisibility(item.containsKey("high") && parseint(item.get("high")) == 1 ? View.VISIBLE : View.INVISIBLE);
                    row.findViewById(R.id.zg_quan).setVisibility(item.containsKey("high") && parseint(item.get("high")) == 1 ? View.VISIBLE : View.INVISIBLE);
                    // Coin follows the same rule as the coupon above.
                    try {
                        int jinbi = Integer.parseInt(tostring(item.get("jinbi")));
                        setText(row, R.id.jinbi_text, "+" + jinbi);
                        row.findViewById(R.id.jinbi).setVisibility(jinbi > 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        setText(row, R.id.jinbi_text, item.get("jinbi"));
                        row.findViewById(R.id.jinbi).setVisibility(strempty(item.get("jinbi")) ? View.GONE : View.VISIBLE);
                    }
                    // Rate has the form done$total; e.g. "3$10" shows a red 3 over 10 and sets the
                    // bar to 3 of 10. For id 23 both numbers pass through AppUtils.formatCount
                    // first.
                    if (!strempty(item.get("rate")) && tostring(item.get("rate")).contains("$")) {
                        String[] parts = tostring(item.get("rate")).split("\\$");
                        if (id == 23) {
                            setText(row, R.id.jindu_text, "<font color='#F6221D'>" + AppUtils.formatCount(parseint(parts[0])) + "</font>/" + AppUtils.formatCount(parseint(parts[1])));
                        } else {
                            setText(row, R.id.jindu_text, "<font color='#F6221D'>" + parts[0] + "</font>/" + parts[1]);
                        }
                        ProgressBar bar = row.findViewById(R.id.jindu_pro);
                        bar.setMax(parseint(parts[1]));
                        bar.setProgress(parseint(parts[0]));
                        row.findViewById(R.id.jindu).setVisibility(View.VISIBLE);
                    }
                    // State 0 means the task can be started, so the row gets the green button and
                    // the click action for its id.
                    if (state == 0) {
                        setText(row, R.id.btn, tostring(item.get("text")));
                        row.findViewById(R.id.btn).setBackgroundResource(R.drawable.task_btn_lv);
                        row.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                        row.findViewById(R.id.btn_lingqu).setVisibility(View.GONE);
                        bindTaskClick(id, row);
                    } else if (state == 1) {
                        // State 1 with a positive time waits that many seconds on a grey button
                        // and then reloads the whole list so the server decides the new state;
                        // with 0 or less the reward is ready and a tap on the row claims it.
                        int wait = parseint(item.get("time"));
                        if (wait > 0) {
                            CountDownTimer timer = new CountDownTimer(1000L * wait, 1000) {
                                @Override
                                public void onFinish() {
                                    loadCouponList();
                                }

                                @Override
                                public void onTick(long ms) {
                                    setText(row, R.id.btn, AppUtils.formatCountdown((int) (ms + 1000)));
                                }
                            };
                            timer.start();
                            // Kept so cancelRowTimers can stop it.
                            rowTimers.add(timer);
                            row.findViewById(R.id.btn).setBackgroundResource(R.drawable.task_btn_hui);
                            row.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                            row.findViewById(R.id.btn_lingqu).setVisibility(View.GONE);
                        } else {
                            row.setOnClickListener(v -> claimTaskReward(id));
                            // The claim GIF is loaded with the decoded resource cached on disk.
                            Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                                    .load(R.drawable.task_btn_gif).into((ImageView) row.findViewById(R.id.btn_lingqu));
                            row.findViewById(R.id.btn_lingqu).setVisibility(View.VISIBLE);
                            row.findViewById(R.id.btn).setVisibility(View.GONE);
                        }
                    } else {
                        // Any other state: grey button with the server text, and only the ids
                        // handled by bindFinishedTaskClick stay tappable.
                        bindFinishedTaskClick(id, row);
                        setText(row, R.id.btn, tostring(item.get("text")));
                        row.findViewById(R.id.btn).setBackgroundResource(R.drawable.task_btn_hui);
                        row.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                        row.findViewById(R.id.btn_lingqu).setVisibility(View.GONE);
                    }
                    row.findViewById(R.id.task).setVisibility(View.VISIBLE);
                }
                container.addView(row);
            }
        }
    }

    /** 停止上一次列表的倒计时(行已被移除) */
    private void cancelRowTimers() {
        // Clearing the list after cancelling means no timer is kept once its row is gone.
        for (CountDownTimer timer : rowTimers) {
            timer.cancel();
        }
        rowTimers.clear();
    }

    /** 开始看视频试玩任务 */
    private void beginRewardTask(AlertDialog dialog) {
        // Starts task 27 from a clean state so no ticket or package from an earlier attempt
        // carries over.
        ticketObtained = false;
        taskTicket = "";
        targetPackage = "";
        // Requests reward video slot 25; the callbacks below run the rest of the flow.
        RewardVideoManager.getInstance().requestRewardVideo(mActivity, 25, "", new RewardVideoManager.RewardVideoCallback() {
            @Override
            public void onAdClicked() {
                // Only the first click on this ad fetches a ticket; later clicks return here.
                if (!strempty(taskTicket)) return;
                new HttpRequest(mActivity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> data) {
                        taskTicket = tostring(data.get("ticket"));
                        ticketObtained = true;
                        // The install receiver is registered once, after the click is recorded, so
                        // only an app installed from then on becomes the target.
                        if (installReceiver == null) {
                            installReceiver = new InstallBroadcastReceiver();
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                            filter.addDataScheme("package");
                            mActivity.registerReceiver(installReceiver, filter);
                        }
                    }
                }, "GET").execute("https://api.rewardtask.example/api/v2/videodown2/click?id=27", null);
            }

            @Override
            public void onAdClosed() {
                // Without a recorded click the user is only told to finish the task and no request
                // is sent.
                if (ticketObtained) {
                    ticketObtained = false;
                    // The receiver is still registered here if no install arrived while the ad was
                    // open.
                    if (installReceiver != null) {
                        mActivity.unregisterReceiver(installReceiver);
                        installReceiver = null;
                    }
                    new HttpRequest(mActivity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> data) {
                            dialog.dismiss();
                            // A response without budget_coin means the reward is paid now;
                            // otherwise it carries the part paid so far plus a further budget that
                            // requires playing the app, shown by showTrialResultDialog.
                            if (!data.containsKey("budget_coin")) {
                                targetPackage = "";
                                RewardDialog.getInstance().show(mActivity, 0, parseint(data.get("coin")), 0, parseint(data.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener() {
                                    @Override
                                    public void onClose() {
                                        // Calling onResume reloads the list and re-runs the
                                        // settlement checks.
                                        onResume();
                                    }
                                });
                            } else {
                                showTrialResultDialog(parseint(data.get("coin")), parseint(data.get("coupon")), parseint(data.get("budget_coin")), parseint(data.get("budget_coupon")), parseint(data.get("time")));
                            }
                        }
                    }).execute("https://api.rewardtask.example/api/v2/videodown2/index", "id=27&ticket=" + taskTicket);
                    // The request body already holds the ticket, so clearing it here only readies
                    // the next attempt.
                    taskTicket = "";
                } else {
                    AppUtils.showToast(mActivity, "请按要求完成任务");
                }
            }
        });
    }

    /** 显示视频体验对话框 */
    private void showVideoTrialDialog() {
        // Fetches task 27's reward amounts, then shows them with a start button; beginRewardTask
        // gets the dialog so it can dismiss it after the reward request succeeds.
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
                Window window = dialog.getWindow();
                dialog.show();
                window.setContentView(R.layout.dialog_video_shiwan);
                dialog.setCancelable(false);
                setText(window, R.id.jine, "+" + data.get("coin"));
                setText(window, R.id.tixianquan, "+" + data.get("coupon"));
                window.findViewById(R.id.btn).setOnClickListener(v -> beginRewardTask(dialog));
                // The channel button and close only dismiss; no request is sent and no state
                // changes.
                window.findViewById(R.id.channel).setOnClickListener(v -> dialog.dismiss());
                window.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
            }
        }, "GET").execute("https://api.rewardtask.example/api/v2/videodown2/index?id=27", null);
    }

    /**
     * 弹出下载安装步骤指引弹窗
     */
    final void showInstallStepDialog(int remainingSeconds) {
        // The app's label is used when the package is found, otherwise a generic name (for example
        // when installedPackage is empty). The seconds shown are 60 minus the argument, so a value
        // of 20 shows 40秒.
        String appName = "刚才下载的APP";
        try {
            PackageManager pm = mActivity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(installedPackage, PackageManager.GET_META_DATA);
            appName = pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException ignored) {}

        String stepText;

        // Only the wording differs: task 30 asks the user to open the app and register, the other
        // task to tap the button below.
        if (taskId == 30) {
            stepText = "1、打开<b>“" + appName + "”</b>并注册<br/>2、完成注册后体验<font color='#f32626'>" + (60 - remainingSeconds) + "秒</font>";
        } else {
            stepText = "1、点击下方按钮打开<b>“" + appName + "”</b><br/>2、完成注册后体验<font color='#f32626'>" + (60 - remainingSeconds) + "秒</font>";
        }

        if (stepDialog != null) {
            // 复用已有弹窗，更新文字
            setText(stepDialog.getWindow(), R.id.step, stepText);
        } else {
            // 首次创建弹窗
            stepDialog = new AlertDialog.Builder(mActivity).create();
            Window window = stepDialog.getWindow();
            stepDialog.show();
            window.setContentView(R.layout.dialog_shiwan);
            stepDialog.setCancelable(false);

            setText(window, R.id.title, "还差一步◎即可领奖");
            setText(window, R.id.btn, "前往注册并体验");
            setText(window, R.id.channel, "放弃奖励");
            setText(window, R.id.step, stepText);

            window.findViewById(R.id.shiwan_step).setVisibility(View.VISIBLE);

            // Arms the return check before launching; for task 31 timing starts at this tap, while
            // other tasks keep the baseline taken at install.
            window.findViewById(R.id.btn).setOnClickListener(v -> {
                awaitingReturn = true;
                if (taskId == 31) {
                    installStartTime = System.currentTimeMillis();
                }
                // getLaunchIntentForPackage gives null when the package is gone or has no launcher
                // entry, so startActivity throws and the wait flag is cleared again.
                try {
                    startActivity(mActivity.getPackageManager().getLaunchIntentForPackage(installedPackage));
                } catch (Exception e) {
                    awaitingReturn = false;
                    AppUtils.showToast(mActivity, "找不到该APP，请勿卸载");
                }
            });

            // Giving up or closing drops the dialog and clears the shared statics so the next task
            // starts fresh.
            window.findViewById(R.id.channel).setOnClickListener(v -> {
                stepDialog.dismiss();
                stepDialog = null;
                installStartTime = 0;
                videoTicket = "";
                installedPackage = "";
            });
            window.findViewById(R.id.channel).setVisibility(View.VISIBLE);

            window.findViewById(R.id.close).setOnClickListener(v -> {
                stepDialog.dismiss();
                stepDialog = null;
                installStartTime = 0;
                videoTicket = "";
                installedPackage = "";
            });
        }
    }

    private void fetchTrialTask(int taskId) {
        // Stored before the request because ShiwanLoadCallback, the receivers and the timing code
        // all read this field.
        this.taskId = taskId;
        new HttpRequest(mActivity, new ShiwanLoadCallback(this), "GET")
                .execute("https://api.rewardtask.example/api/v3/videodown3/index?id=" + this.taskId, null);
    }

    /**
     * Shows the partial reward just paid, the further amount still available and the seconds
     * already played. Closing moves to showPendingRewardDialog with the same pending amounts
     * instead of dropping them.
     */
    private void showTrialResultDialog(int coin, int coupon, int potentialCoin, int potentialCoupon, int elapsed) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_video_shiwan_two);
        dialog.setCancelable(false);

        setText(window, R.id.jinbi, "+" + coin);
        setText(window, R.id.tixianquan, "+" + coupon);
        setText(window, R.id.jinbi_tag, "金币:" + potentialCoin);
        setText(window, R.id.tixianquan_tag, "提现券:" + potentialCoupon);
        setText(window, R.id.time, "已试玩" + elapsed + "秒");
        // The label falls back to a generic name when targetPackage is not installed.
        setText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppLabel(targetPackage) + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");

        // Launches the app for another play session; launchTargetApp dismisses this dialog once
        // its start request succeeds.
        window.findViewById(R.id.btn).setOnClickListener(v -> launchTargetApp(dialog));
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            showPendingRewardDialog(potentialCoin, potentialCoupon, elapsed);
        });
    }

    /**
     * Same layout with the paid-value area hidden, for rewards still to be earned. Its button
     * relaunches the app, and closing clears targetPackage, which ends the task-27 flow.
     */
    private void showPendingRewardDialog(int potentialCoin, int potentialCoupon, int elapsed) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_video_shiwan_two);
        dialog.setCancelable(false);

        window.findViewById(R.id.jl_value).setVisibility(View.GONE);
        window.findViewById(R.id.line_tag_img).setVisibility(View.GONE);
        setText(window, R.id.title, "待领奖励");
        setText(window, R.id.jinbi_tag, "金币:" + potentialCoin);
        setText(window, R.id.tixianquan_tag, "提现券:" + potentialCoupon);
        setText(window, R.id.time, "已试玩" + elapsed + "秒");
        setText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppLabel(targetPackage) + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");

        window.findViewById(R.id.btn).setOnClickListener(v -> launchTargetApp(dialog));
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            targetPackage = "";
        });
    }

    private void requestVoiceAd() {
        // Asks the server for a voice-ad session; VoiceAdLoader keeps the response so each reward
        // step can send its ticket.
        new HttpRequest(mActivity, new VoiceAdLoader(this), "GET").execute("https://api.rewardtask.example/api/v2/voice/index", null);
    }

    /**
     * Returns the app's display label, or a generic name when the package is not installed.
     */
    public String getAppLabel(String packageName) {
        PackageManager pm = mActivity.getPackageManager();
        String label = "刚才下载的APP";
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            label = pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException ignored) {}
        return label;
    }

    /**
     * Sets launchedTargetApp only after startActivity returns, so a failed launch never leads to
     * settleTrial. The start request then yields the ticket used for settling, and only its
     * success dismisses the dialog.
     */
    private void launchTargetApp(AlertDialog dialog) {
        Intent intent;
        try {
            PackageManager pm = mActivity.getPackageManager();
            intent = pm.getLaunchIntentForPackage(targetPackage);
            startActivity(intent);
            launchedTargetApp = true;
            new HttpRequest(mActivity, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> result) {
                    endTicket = tostring(result.get("ticket"));
                    dialog.dismiss();
                }
            }, "GET").execute("https://api.rewardtask.example/api/v2/videodown2/start?id=27", null);
        } catch (Exception e) {
            AppUtils.showToast(mActivity, "找不到该APP，请勿卸载");
        }
    }

    /**
     * Reports the end of a play session with the start ticket. A response without budget_coin pays
     * out; otherwise the time was not enough and the pending dialog appears again with the
     * remaining budget and the seconds counted so far.
     */
    private void settleTrial() {
        if (strempty(endTicket)) return;
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (!data.containsKey("budget_coin")) {
                    targetPackage = "";
                    RewardDialog.getInstance().show(mActivity, 0, parseint(data.get("coin")), 0, parseint(data.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener() {
                        @Override
                        public void onClose() {
                            onResume();
                        }
                    });
                } else {
                    showPendingRewardDialog(parseint(data.get("budget_coin")), parseint(data.get("budget_coupon")), parseint(data.get("time")));
                }
            }
        }).execute("https://api.rewardtask.example/api/v2/videodown2/end", "id=27&ticket=" + endTicket);
    }


    /**
     * Runs on every resume but acts only when a launch was armed; the flag is cleared first so a
     * second resume cannot report the same visit again.
     */
    private void checkTrialCompletion() {
        if (!awaitingReturn) return;
        awaitingReturn = false;
        // Task 31 takes wall-clock ms since the button tap; other tasks take the change in the
        // package's total foreground ms since install, e.g. 120000 at install and 150000 now give
        // 30000.
        long currentTime = (taskId == 31) ? System.currentTimeMillis() : getForegroundTime(installedPackage);
        long duration = currentTime - installStartTime;
        // Task 31 adds earlier visits: returns after 20000 and then 15000 ms send 20000 and then
        // 35000.
        if (taskId == 31) {
            duration += accumulatedTime;
            accumulatedTime = duration;
        }
        // A response with time means too little play, and the step dialog is refreshed with it.
        // The t parameter is the duration followed by two random digits from 00 to 98 and the
        // user's uuid, e.g. 35000 with 7 gives 3500007 and then the uuid.
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                if (result.containsKey("time")) {
                    // 时长不够，刷新弹窗
                    showInstallStepDialog(parseint(result.get("time")));
                } else {
                    // 时长够了，走结算
                    if (stepDialog != null) {
                        stepDialog.dismiss();
                        stepDialog = null;
                    }
                    // Clearing these statics ends the flow so the next task starts from an empty
                    // state.
                    installStartTime   = 0;
                    videoTicket        = "";
                    installedPackage   = "";

                    RewardDialog.getInstance().show(mActivity, 0,
                            parseint(result.get("coin")), 0,
                            parseint(result.get("coupon")),
                            "", "完成任务", new RewardDialog.RewardDialogListener() {
                                @Override
                                public void onClose() {
                                    onResume();
                                }
                            });
                }
            }
        }).execute("https://api.rewardtask.example/api/v3/videodown3/index?id=" + taskId
                        + "&ticket=" + videoTicket
                        + "&t=" + duration
                        + String.format("%02d", new Random().nextInt(99))
                        + AppConfig.userInfo.get("uuid"),
                null);
    }

    /**
     * Claims a ready reward by id, reloads the list so the row changes state, and shows the reward
     * dialog with the server's double flag and ticket.
     */
    private void claimTaskReward(int taskId) {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                loadCouponList();
                RewardDialog.getInstance().show(mContext, parseint(result.get("double")), parseint(result.get("coin")), 0, parseint(result.get("coupon")), tostring(result.get("ticket")), "完成任务", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onClose() {
                        onResume();
                    }
                });
            }
        }).execute("https://api.rewardtask.example/api/v2/zhuan/done", "id=" + taskId);
    }

    /**
     * 显示任务详情弹窗
     *
     * @param data     任务数据
     */
    final void showTaskRequirementDialog(final int taskType, ArrayMap<String, Object> data) {
        try {
            // Returns early if the activity is finishing, since a dialog cannot be shown on it
            // then; any other exception while building the dialog is only printed.
            if (mActivity.isFinishing()) return;
            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_shiwan);
            dialog.setCancelable(false);
            setText(window, R.id.jine, "+" + data.get("coin"));
            setText(window, R.id.tixianquan, "+" + data.get("coupon"));
            setText(window, R.id.step_title, "任务要求");
            setText(window, R.id.content, "点击下面按钮观看完整视频，并下载视频里面的APP试玩60秒，如果视频里不是APP则点进去体验60秒。");
            window.findViewById(R.id.start_shiwan).setVisibility(View.VISIBLE);
            window.findViewById(R.id.btn).setOnClickListener(v -> {
                // The ad slot follows the task type: 11 uses 16, 13 uses 20, and every other type
                // uses 11 (type 6 gives 11). LingQuanTaskRunner gets the dialog and type to
                // continue after the ad.
                RewardVideoManager.getInstance().requestRewardVideo(mActivity, taskType == 11 ? 16 : taskType == 13 ? 20 : 11, "", new LingQuanTaskRunner(this, dialog, taskType));
            });
            window.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startMokuTask() {
        try {
            // Passes the user uuid, the oaid when it is not empty or else the imei, and title
            // colours for the SDK screen; any exception is printed and the task does not open.
            MokuOptions options = new MokuOptions();
            options.putString("userId", tostring(AppConfig.userInfo.get("uuid")));
            options.putString("appId", "");
            options.putString("appSecret", "");
            if (!strempty(AppConfig.oaid)) {
                options.putString("oaid", AppConfig.oaid);
            } else {
                options.putString("imei", AppConfig.imei);
            }
            options.putInteger("cutInType", 0);
            options.putString("titleText", "截图任务");
            options.putString("titleColor", "#1B4CCD");
            options.putString("statusBarColor", "#1B4CCD");
            options.putString("titleBackColor", "#ffffff");
            options.putString("titleTextColor", "#ffffff");
            MokuHelper.startSdk(mActivity, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示使用情况访问权限引导弹窗
     */
    final void showUsagePermissionDialog() {
        // Sends the user to the system usage-access list; nothing rechecks the permission here, so
        // it is checked again the next time a trial is started.
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        dialog.setCancelable(false);

        setText(window, R.id.title, "开启系统权限");
        setText(window, R.id.btn, "立即开启");
        setText(window, R.id.open_quanxian, "1、在列表中找到<b>“" + getString(R.string.app_name) + "”</b><br/>2、开启<b>允许查看使用情况</b>访问权限<br/>3、返回本APP完成任务");
        window.findViewById(R.id.open_quanxian).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn).setOnClickListener(v -> {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            dialog.dismiss();
        });
        window.findViewById(R.id.channel).setOnClickListener(v -> dialog.dismiss());
        window.findViewById(R.id.channel).setVisibility(View.VISIBLE);
        window.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Returns the package's total foreground ms from one month ago up to now, aggregated by
     * package, or 0 when the package is absent. Callers subtract two readings, so only the change
     * between them counts.
     */
    final long getForegroundTime(String packageName) {
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long startTime = calendar.getTimeInMillis();
        UsageStatsManager usm = (UsageStatsManager) mActivity.getSystemService(Context.USAGE_STATS_SERVICE);

        Map<String, UsageStats> statsMap = usm.queryAndAggregateUsageStats(startTime, endTime);
        long totalForegroundTime = 0;

        // Only the key equal to packageName is read.
        for (String key : statsMap.keySet()) {
            if (key.equals(packageName)) {
                UsageStats usageStats = statsMap.get(key);
                if (usageStats != null) {
                    totalForegroundTime = usageStats.getTotalTimeInForeground();
                }
            }
        }
        return totalForegroundTime;
    }

    /**
     * Sets the click for a row in state 0. Logged-out users get the login screen on every row;
     * logged in, the id picks the action, and an id not listed gets no click handler.
     */
    private void bindTaskClick(int taskId, View item) {
        if (!AppConfig.isLogin) {
            item.setOnClickListener(v -> startActivity(WxLoginActivity.class));
            return;
        }
        switch (taskId) {
            case 5:
                item.setOnClickListener(v -> {
                });
                break;
            // Video tasks 6, 11 and 13 share one loader, which gets the id to request that task's
            // details.
            case 6:
            case 11:
            case 13:
                item.setOnClickListener(v -> new HttpRequest(mActivity, new VideoTaskLoadCallback(this, taskId), "GET")
                        .execute("https://api.rewardtask.example/api/v2/videodown/index?id=" + taskId, null));
                break;
            // Ids 7, 8 and 23 switch a tab on the main screen, then return RESULT_OK and close
            // this screen.
            case 7:
                item.setOnClickListener(v -> {
                    MainActivity.switchTab(1);
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                });
                break;
            case 8:
                item.setOnClickListener(v -> {
                    MainActivity.switchTab(0);
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                });
                break;
            case 9:
                item.setOnClickListener(v -> new HttpRequest(mActivity, new VideoRewardCallback(this)).execute("https://api.rewardtask.example/api/v2/zhuan/video", "type=2"));
                break;
            case 14:
                item.setOnClickListener(v -> startActivity(WebDouYinActivity.class));
                break;
            case 15:
                item.setOnClickListener(v -> requestVoiceAd());
                break;
            case 16:
                item.setOnClickListener(v -> new HttpRequest(mActivity, new AlipayTaskCallback(this), "GET").execute("https://api.rewardtask.example/api/v2/zhuan/aliaaa", null));
                break;
            case 17:
                item.setOnClickListener(v -> startActivity(WaiMaiActivity.class));
                break;
            case 18:
                item.setOnClickListener(v -> new HttpRequest(mActivity, new MeituanTaskCallback(this), "GET").execute("https://api.rewardtask.example/api/v2/zhuan/mt", null));
                break;
            case 21:
                item.setOnClickListener(v -> {
                    Intent intent = new Intent(mActivity, DetailActivity.class);
                    intent.putExtra("act", "kankan");
                    startActivity(intent);
                });
                break;
            case 22:
                item.setOnClickListener(v -> {
                    Intent intent = new Intent(mActivity, VideoActivity.class);
                    intent.putExtra("isfinsh", false);
                    startActivity(intent);
                });
                break;
            case 23:
                item.setOnClickListener(v -> {
                    MainActivity.switchSubTab(1);
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                });
                break;
            case 24:
                item.setOnClickListener(v -> {
                    // AppConfig.useCustomNews picks which news list opens; isfinsh false marks the
                    // task as not yet done.
                    Intent intent = new Intent(mActivity, AppConfig.useCustomNews ? BdNewsCustomListActivity.class : BdNewsListActivity.class);
                    intent.putExtra("isfinsh", false);
                    startActivity(intent);
                });
                break;
            case 25:
                item.setOnClickListener(v -> startMokuTask());
                break;
            case 26:
                item.setOnClickListener(v -> startActivity(CsjNewsActivity.class));
                break;
            case 27:
                item.setOnClickListener(v -> showVideoTrialDialog());
                break;
            // Both install-and-try tasks go through fetchTrialTask, which stores the id.
            case 30:
                item.setOnClickListener(v -> fetchTrialTask(30));
                break;
            case 31:
                item.setOnClickListener(v -> fetchTrialTask(31));
                break;
        }
    }

    /**
     * One response fills both the rows and the header progress; row timers and each claim also
     * call this.
     */
    final void loadCouponList() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                renderTaskList(result);
                updateCouponProgress(result);
            }
        }).execute("https://api.rewardtask.example/api/v2/zhuan/coupon", null);
    }

    /**
     * Click actions for finished rows: only the ids listed stay tappable, and 22 and 24 pass
     * isfinsh true so the opened screen knows the task is done.
     */
    private void bindFinishedTaskClick(int taskId, View item) {
        switch (taskId) {
            case 7:
                item.setOnClickListener(v -> {
                    MainActivity.switchTab(1);
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                });
                break;
            case 8:
                item.setOnClickListener(v -> {
                    MainActivity.switchTab(0);
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                });
                break;
            case 14:
                item.setOnClickListener(v -> startActivity(WebDouYinActivity.class));
                break;
            case 16:
                item.setOnClickListener(v -> new HttpRequest(mActivity, new AlipayTaskCallback(this), "GET").execute("https://api.rewardtask.example/api/v2/zhuan/aliaaa", null));
                break;
            case 18:
                item.setOnClickListener(v -> new HttpRequest(mActivity, new MeituanTaskCallback(this), "GET").execute("https://api.rewardtask.example/api/v2/zhuan/mt", null));
                break;
            case 21:
                item.setOnClickListener(v -> {
                    Intent intent = new Intent(mActivity, DetailActivity.class);
                    intent.putExtra("act", "kankan");
                    startActivity(intent);
                });
                break;
            case 22:
                item.setOnClickListener(v -> {
                    Intent intent = new Intent(mActivity, VideoActivity.class);
                    intent.putExtra("isfinsh", true);
                    startActivity(intent);
                });
                break;
            case 23:
                item.setOnClickListener(v -> {
                    MainActivity.switchSubTab(1);
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                });
                break;
            case 24:
                item.setOnClickListener(v -> {
                    Intent intent = new Intent(mActivity, AppConfig.useCustomNews ? BdNewsCustomListActivity.class : BdNewsListActivity.class);
                    intent.putExtra("isfinsh", true);
                    startActivity(intent);
                });
                break;
            case 25:
                item.setOnClickListener(v -> startMokuTask());
                break;
            case 26:
                item.setOnClickListener(v -> startActivity(CsjNewsActivity.class));
                break;
        }
    }

    /**
     * On API 19 and below the check is skipped and mode stays 0, which equals MODE_ALLOWED, so
     * those versions report the permission as granted.
     */
    final boolean hasUsageStatsPermission() {
        AppOpsManager appOpsManager = (AppOpsManager) mActivity.getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), mActivity.getPackageName());
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Fills the header from the nested coupon map: desc as text, the claim marker only when tip is
     * non-empty, and rate done$total as text and bar, e.g. "2$5" sets the bar to 2 of 5.
     */
    private void updateCouponProgress(ArrayMap<String, Object> data) {
        ArrayMap couponInfo = (ArrayMap) data.get("coupon");
        setText(R.id.lq_jindu_ms, couponInfo.get("desc"));
        findViewById(R.id.lq_linqu).setVisibility(strempty(couponInfo.get("tip")) ? View.INVISIBLE : View.VISIBLE);
        if (!strempty(couponInfo.get("rate")) && tostring(couponInfo.get("rate")).contains("$")) {
            String[] parts = tostring(couponInfo.get("rate")).split("\\$");
            setText(R.id.lq_jindu_text, parts[0] + "/" + parts[1]);
            ProgressBar bar = findViewById(R.id.lq_jindu);
            bar.setMax(parseint(parts[1]));
            bar.setProgress(parseint(parts[0]));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child returning RESULT_OK, such as the sign-in screen, passes RESULT_OK up and
        // closes this screen.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receivers may already have removed themselves after an install, hence the null
        // checks; unregistering a receiver that is not registered throws.
        cancelRowTimers();
        if (installReceiver != null) {
            mActivity.unregisterReceiver(installReceiver);
            installReceiver = null;
        }

        if (packageAddedReceiver != null) {
            mActivity.unregisterReceiver(packageAddedReceiver);
            packageAddedReceiver = null;
        }
    }

    class PackageAddedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form package:name, so the part after the colon is the
            // package.
            String packageName = intent.getDataString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                installedPackage = packageName;
                // 记录体验计时起点
                installStartTime = (taskId == 31) ? System.currentTimeMillis() : getForegroundTime(installedPackage);
                // Removing itself keeps the first install as the one that counts.
                if (packageAddedReceiver != null) {
                    mActivity.unregisterReceiver(packageAddedReceiver);
                    packageAddedReceiver = null;
                }
            }
        }
    }

    /**
     * 接收应用安装事件
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // Records the package for the trial dialogs and reports the download; that report
                // has no callback, so its result is ignored.
                targetPackage = packageName;

                new HttpRequest(mActivity, null, "GET").execute("https://api.rewardtask.example/api/v2/videodown2/down?id=27", null);
                if (installReceiver != null) {
                    mActivity.unregisterReceiver(installReceiver);
                    installReceiver = null;
                }
            }
        }
    }


    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_lingquan);

        setStatusBarFullTransparent(true);
        TextView topPadding = findViewById(R.id.topheight);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) topPadding.getLayoutParams(); //取控件textView当前的布局参数
        // The spacer takes the status-bar height so content starts below the transparent bar.
        linearParams.height = getStatusBarHeight();
        topPadding.setLayoutParams(linearParams);
    }


    @Override
    public void onPause() {
        super.onPause();
        // 跳转注册页 (taskId=30) 时，标记等待返回
        if (stepDialog != null && taskId == 30) {
            // For task 30 any pause while the step dialog is shown arms the return check, not only
            // the dialog's button.
            awaitingReturn = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, including the calls made from reward dialogs.
        loadCouponList();

        // 从试玩APP返回时，触发结算
        if (launchedTargetApp) {
            launchedTargetApp = false;
            settleTrial();
        }

        // Runs after settleTrial and sees awaitingReturn as set by the step button or by onPause.
        checkTrialCompletion();
    }

}
