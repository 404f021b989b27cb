/*
 * Drives the home screen: a news WebView with channel tabs, plus reward entries (big coin, two
 * bubbles, red-packet rain, trial tasks, register and sign-in prompts) whose visibility and click
 * handlers are refreshed from server replies on each onResume. Popups are serialized through the
 * shared AppConfig.dialogShowing flag: popup flows raise it, and their dismiss or error paths
 * lower it and usually call onResume again to rerun the checks. Trial tasks involve leaving the
 * app. Package-added receivers, static fields and onPause/onResume carry the installed package,
 * ticket and foreground timing across that trip.
 */
package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.update.UpdateChecker;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.ApkDownloader;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.rolling.RollingTextAdapter;
import com.lorvirel.xss.rolling.VerticalRollingTextView;
import com.lorvirel.xss.view.MainActivity;
import com.lorvirel.xss.view.WxLoginActivity;
import com.lorvirel.xss.view.activity.NewsActivity;
import com.lorvirel.xss.view.activity.QianDaoActivity;
import com.lorvirel.xss.view.activity.TiXianActivity;
import com.lorvirel.xss.view.activity.XianJinHongBaoActivity;
import com.lorvirel.xss.view.activity.ZhuanPanActivity;
import com.lorvirel.xss.view.dialog.RewardDialog;
import com.wlj.wukong.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class HomeFragment extends BaseFragment {

    /**
     * Package-added receiver for the task 30/31 flow. It unregisters itself after the first added
     * package, and onDestroy or the trial dialog's close button unregister it if still set. It
     * must be nulled after each unregister so none of these paths unregisters it twice.
     */
    PackageAddedReceiver packageReceiver;
    private WebView webView;
    /**
     * Channel list from the server; each entry supplies title, url and a pattern regex. Null until
     * loadNewsChannels succeeds.
     */
    private List<ArrayMap<String, Object>> channels;
    /**
     * Index of the active channel; it is also the view tag of that channel in both the tab strip
     * and the all-channels grid.
     */
    private int selectedChannel = 0;
    /**
     * Set when channels are requested while logged in. onResume therefore reloads them only once
     * the user is first seen logged in.
     */
    private boolean channelsLoaded = false;
    /**
     * True between onPause and onResume; the rain check reads it so the rain popup does not open
     * on its own while the page is in the background.
     */
    private boolean paused = false;
    /**
     * Set when the register dialog sends a logged-out user to login. If the user is logged in on
     * return, checkRegReward claims the reward directly instead of showing the dialog again.
     */
    private boolean pendingLogin = false;

    /**
     * Animations keyed by view id name, such as "max_jinbi"; entries are cancelled on destroy and
     * dropped when the user info is cleared.
     */
    private ArrayMap<String, AnimationSet> animations = new ArrayMap<>();

    /**
     * Countdown to the next rain packet. Non-null means one is running, which
     * startRedPacketCountdown checks so it never starts a second one.
     */
    private CountDownTimer redPacketTimer;
    /**
     * The open rain wait dialog, if any; the rain countdown writes its remaining time into it on
     * each tick.
     */
    private AlertDialog redPacketDialog;
    /**
     * Countdown shown on the trial entry while its status is 1; cancelled and replaced each time
     * the trial state loads.
     */
    private CountDownTimer trialTimer;

    // ===== 视频试玩 =====
    private boolean installClicked = false;
    /**
     * Package installed during the task 27 flow. Set by InstallBroadcastReceiver, used to launch
     * the app and label it in dialogs, and reset to empty when the task is rewarded or cancelled.
     */
    private String installPackage = "";
    /**
     * Ticket for the task 27 ad click. Empty means none was fetched yet, so only the first ad
     * click in a run requests one.
     */
    private String installTicket = "";
    /**
     * Receiver registered after a task 27 ad click. It is nulled after each unregister so
     * onAdClosed, its own onReceive and onDestroy never unregister it twice.
     */
    private InstallBroadcastReceiver installReceiver;
    /**
     * Set once the task 27 app is launched; the next onResume clears it and settles the task with
     * finishVideoTask.
     */
    private boolean needsRewardCheck = false;
    /**
     * Countdown shown inside the rain result dialog; cancelled before a new result dialog reuses
     * it.
     */
    private CountDownTimer openTimer;

    /**
     * Ticket from the task 27 start request. When it is empty, finishVideoTask only releases the
     * dialog flag.
     */
    private String videoTicket = "";

    // ==================== 静态变量 ====================
    static long foregroundStart;
    /**
     * With foregroundStart, this holds the static timing for tasks 30 and 31. foregroundStart is a
     * wall-clock time for task 31 and a usage-stats total for other tasks; settleInstallTask
     * subtracts it from a current value of the same kind. This field sums task 31's intervals
     * across returns.
     */
    static long totalForegroundTime;
    /**
     * Package name from the latest package-added broadcast in the task 30/31 flow; used to launch
     * that app, label it and read its usage.
     */
    static String installedPackage = "";
    /**
     * Ticket sent when a task 30/31 return is settled; cleared when the task is rewarded or
     * cancelled.
     */
    static String trialTicket = "";       // 试玩Ticket
    /**
     * Id of the active task 30/31 flow. 31 measures time by wall clock and other ids by the
     * usage-stats service.
     */
    int taskType = 0;                     // 当前任务类型
    /**
     * Set when the user is sent into the installed app, or leaves task 30 with the step dialog
     * open. The next onResume reports the time spent and clears it.
     */
    private static boolean awaitingInstallReturn;
    /**
     * Step dialog for tasks 30/31. It is kept so that later results only update its text and never
     * open a second copy.
     */
    AlertDialog installDialog;

    /**
     * On the first package-added broadcast, records the package and its timing start, then
     * unregisters itself so later installs are ignored.
     */
    class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form package:name, so splitting on the colon and taking
            // index 1 yields the name.
            String packageName = intent.getDataString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // For task 31 the start is the current time. For other tasks it is the app's
                // aggregated foreground time so far, so a later difference gives the time used
                // since install.
                installedPackage = packageName;
                // 记录安装完成时的计时起点
                foregroundStart = taskType == 31
                        ? System.currentTimeMillis()
                        : getAppUsageTime(installedPackage);

                if (packageReceiver != null) {
                    activity.unregisterReceiver(packageReceiver);
                    packageReceiver = null;
                }
            }
        }
    }

    // ==================== 加载试玩入口状态 ====================
    private void loadTrialState() {
        // Does nothing while logged out; onUserInfoLoaded hides the entry in that state.
        if (!AppConfig.isLogin) {
            return;
        }
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                // st selects the entry mode: 0 opens task id, 1 counts down time seconds, 2 means
                // done for today, and any other value hides the entry.
                int trialId = toInt(result.get("id"));
                int trialStatus = toInt(result.get("st"));
                RelativeLayout layout = (RelativeLayout) getViewById(R.id.shiwan);
                setFragmentText(R.id.shiwan_text, result.get("text"));
                // Cancels the previous load's countdown so two timers never write to the same
                // label.
                if (trialTimer != null) {
                    trialTimer.cancel();
                    trialTimer = null;
                }
                ImageView image = (ImageView) getViewById(R.id.shiwan_img);
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                if (trialStatus == 0) {
                    Glide.with(activity).asGif().apply(options).load(R.drawable.home_shiwan_state).into(image);
                    layout.setOnClickListener(v -> {
                        MainActivity.openTask(trialId);
                    });
                    layout.setVisibility(View.VISIBLE);
                } else {
                    if (trialStatus == 1) {
                        Glide.with(activity).asGif().apply(options).load(R.drawable.home_shiwan_state).into(image);
                        int time = toInt(result.get("time"));
                        layout.setOnClickListener(v -> {
                            AppUtils.showToast(activity, "倒计时结束再领");
                        });
                        layout.setVisibility(View.VISIBLE);
                        // When the wait ends, the state is loaded again so the entry shows
                        // whatever the server now reports.
                        trialTimer = new CountDownTimer(1000L * time, 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                String text = AppUtils.formatCountdown((int) (millisUntilFinished + 1000L));
                                setFragmentText(R.id.shiwan_text, text);
                            }
                            @Override
                            public void onFinish() {
                                loadTrialState();
                            }
                        }.start();

                    } else {
                        if (trialStatus == 2) {
                            Glide.with(activity).asGif().apply(options).load(R.drawable.home_shiwan_state_hui).into(image);
                            layout.setOnClickListener(v -> {
                                AppUtils.showToast(activity, "明天再领");
                            });
                            layout.setVisibility(View.VISIBLE);
                        } else {
                            layout.setOnClickListener(v -> {
                            });
                            layout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }, "GET").execute("https://app-server.example/api/v3/videodown/state", null);
    }

    // ==================== 查询当前试玩任务，决定弹出哪种任务弹窗 ====================
    private void loadTrialDialog() {
        // Asks the server which trial task to offer. Ids 27, 30 and 31 have their own flows. Any
        // other positive id fetches that task's details and shows the generic trial dialog. An id
        // of 0 or less shows nothing.
        if (AppConfig.isLogin) {
            new HttpRequest(activity, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> result) {
                    int vdownId = toInt(result.get("vdown_id"));
                    if (vdownId > 0) {
                        if (vdownId == 27) {
                            startVideoTrial27();
                        } else if (vdownId == 30) {
                            startVideoTrial(30);
                        } else if (vdownId == 31) {
                            startVideoTrial(31);
                        } else {
                            // The flag is raised before the request so other popups wait; both
                            // error paths lower it and rerun onResume to resume the checks.
                            AppConfig.dialogShowing = true;
                            new HttpRequest(activity, new HttpCallback() {
                                @Override
                                public void onError() {
                                    AppConfig.dialogShowing = false;
                                    onResume();
                                }
                                @Override
                                public void onError(ArrayMap<String, Object> result, Context context) {
                                    super.onError(result, context);
                                    AppConfig.dialogShowing = false;
                                    onResume();
                                }
                                @Override
                                public void onSuccess(ArrayMap<String, Object> result) {
                                    showTrialTaskDialog(vdownId, result);
                                }
                            }, "GET").execute("https://app-server.example/api/v2/videodown/index?id=" + vdownId, null);
                        }
                    }
                }
            }, "GET").execute("https://app-server.example/api/v3/videodown/dialog", null);
        }
    }

    // ==================== 试玩任务弹窗 ====================
    private void showTrialTaskDialog(int vdownId, ArrayMap<String, Object> result) {
        // Shows the generic trial dialog. Its button plays a reward video whose type depends on
        // the task id, and HomeSubmitCallback receives the result with this dialog and id.
        try {
            if (activity.isFinishing()) {
                return;
            }
            // The content view is set after show(). The text and listener calls must follow it
            // because the layout's views exist only once it is set.
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_shiwan);
            dialog.setCancelable(false);
            setWindowText(window, R.id.jine, "+" + result.get("coin"));
            setWindowText(window, R.id.tixianquan, "+" + result.get("coupon"));
            setWindowText(window, R.id.step_title, "任务要求");
            setWindowText(window, R.id.content, "点击下面按钮观看完整视频，并下载视频里面的APP试玩60秒，如果视频里不是APP则点进去体验60秒。");
            window.findViewById(R.id.start_shiwan).setVisibility(View.VISIBLE);
            window.findViewById(R.id.btn).setOnClickListener(v -> {
                // Reward video type is 11 by default, 16 for task 11 and 20 for task 13.
                int rewardType = 11;
                if (vdownId == 11) {
                    rewardType = 16;
                } else if (vdownId == 13) {
                    rewardType = 20;
                }
                // Inside this lambda, this is still the fragment, because a lambda keeps the this
                // of its enclosing method.
                RewardVideoManager.getInstance().requestRewardVideo(activity, rewardType, "", new HomeSubmitCallback(this, dialog, vdownId));
            });
            window.findViewById(R.id.close).setOnClickListener(v -> {
                dialog.dismiss();
                AppConfig.dialogShowing = false;
                onResume();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== 视频下载试玩任务 ====================
    private void startVideoTrial27() {
        // Fetches task 27's rewards and shows its dialog. The start button runs
        // runInstallTaskFlow; both other buttons lower the flag and rerun onResume.
        AppConfig.dialogShowing = true;
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
                onResume();
            }
            @Override
            public void onError(ArrayMap<String, Object> result, Context context) {
                super.onError(result, context);
                AppConfig.dialogShowing = false;
                onResume();
            }
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                Window window = dialog.getWindow();
                dialog.show();
                window.setContentView(R.layout.dialog_video_shiwan);
                dialog.setCancelable(false);
                setWindowText(window, R.id.jine, "+" + result.get("coin"));
                setWindowText(window, R.id.tixianquan, "+" + result.get("coupon"));
                // 开始任务按钮
                window.findViewById(R.id.btn).setOnClickListener(v -> runInstallTaskFlow(dialog));
                // 放弃奖励按钮
                window.findViewById(R.id.channel).setOnClickListener(v -> {
                    dialog.dismiss();
                    AppConfig.dialogShowing = false;
                    onResume();
                });
                window.findViewById(R.id.close).setOnClickListener(v -> {
                    dialog.dismiss();
                    AppConfig.dialogShowing = false;
                    onResume();
                });
            }
        }, "GET").execute("https://app-server.example/api/v2/videodown2/index?id=27", null);
    }

    /**
     * Stores the id in taskType before the request, because TrialDialogCallback and the later
     * settlement read it.
     */
    private void startVideoTrial(int vdownId) {
        AppConfig.dialogShowing = true;
        taskType = vdownId;
        new HttpRequest(activity, new TrialDialogCallback(this), "GET").execute("https://app-server.example/api/v3/videodown3/index?id=" + taskType, null);
    }

    // ==================== 打开已安装的试玩APP ====================
    private void launchVideoTrialApp(AlertDialog dialog) {
        // Launches the installed app, marks the next onResume to settle the task, and asks the
        // server for the ticket that finishVideoTask submits. If launching fails, a toast is shown
        // instead.
        try {
            startActivity(activity.getPackageManager().getLaunchIntentForPackage(installPackage));
            // Set only after startActivity returns, so a failed launch never triggers settlement.
            needsRewardCheck = true;
            new HttpRequest(activity, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> result) {
                    videoTicket = toStringSafe(result.get("ticket"));
                    dialog.dismiss();
                }
            }, "GET").execute("https://app-server.example/api/v2/videodown2/start?id=27", null);
        } catch (Exception e) {
            AppUtils.showToast(activity, "找不到该APP，请勿卸载");
        }
    }

    // ==================== 完成试玩 ====================
    private void finishVideoTask() {
        // Without a ticket there is nothing to report. The flag is released only if it is still
        // raised, and only then does onResume rerun.
        if (AppUtils.isEmpty(videoTicket)) {
            if (AppConfig.dialogShowing) {
                AppConfig.dialogShowing = false;
                onResume();
            }
            return;
        }
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
                onResume();
            }
            @Override
            public void onError(ArrayMap<String, Object> result, Context context) {
                super.onError(result, context);
                AppConfig.dialogShowing = false;
                onResume();
            }
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                // A reply without budget_coin means the reward was granted. With budget_coin, the
                // reward is still pending, and the budget plus the seconds played so far are
                // shown.
                if (!result.containsKey("budget_coin")) {
                    installPackage = "";
                    RewardDialog.getInstance().show(activity, 0, toInt(result.get("coin")), 0.0f, toInt(result.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener() {
                        @Override
                        public void onClose() {
                            onResume();
                        }
                    });
                } else {
                    showPendingRewardDialog(toInt(result.get("budget_coin")), toInt(result.get("budget_coupon")), toInt(result.get("time")));
                }
            }
        }).execute("https://app-server.example/api/v2/videodown2/end", "id=27&ticket=" + videoTicket);
    }

    // ==================== 试玩实时奖励 ====================
    private void startVideoTrialReward(int coin, int coupon, int budgetCoin, int budgetCoupon, int time) {
        // Shows the reward just earned from the ad next to the pending budget, which requires 60
        // seconds of play in the installed app. Closing switches to the pending-reward dialog with
        // the same budget.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_video_shiwan_two);
        dialog.setCancelable(false);
        setWindowText(window, R.id.jinbi, "+" + coin);
        setWindowText(window, R.id.tixianquan, "+" + coupon);
        setWindowText(window, R.id.jinbi_tag, "金币:" + budgetCoin);
        setWindowText(window, R.id.tixianquan_tag, "提现券:" + budgetCoupon);
        setWindowText(window, R.id.time, "已试玩" + time + "秒");
        setWindowText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppLabel(installPackage) + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");
        // 去试玩APP按钮
        window.findViewById(R.id.btn).setOnClickListener(v -> launchVideoTrialApp(dialog));
        // 关闭后显示待领奖励
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            showPendingRewardDialog(budgetCoin, budgetCoupon, time);
        });
    }

    // ==================== 待领取奖励 ====================
    private void showPendingRewardDialog(int coin, int coupon, int time) {
        // Reuses startVideoTrialReward's layout but hides the immediate-reward row, so only the
        // pending budget remains. Cancelling forgets the installed package and ends the flow.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_video_shiwan_two);
        dialog.setCancelable(false);
        window.findViewById(R.id.jl_value).setVisibility(View.GONE);
        window.findViewById(R.id.line_tag_img).setVisibility(View.GONE);
        setWindowText(window, R.id.title, "待领奖励");
        setWindowText(window, R.id.jinbi_tag, "金币:" + coin);
        setWindowText(window, R.id.tixianquan_tag, "提现券:" + coupon);
        setWindowText(window, R.id.time, "已试玩" + time + "秒");
        setWindowText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppLabel(installPackage) + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");
        // 去试玩APP按钮
        window.findViewById(R.id.btn).setOnClickListener(v -> launchVideoTrialApp(dialog));
        // 取消领取按钮
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            installPackage = "";
            AppConfig.dialogShowing = false;
            onResume();
        });
    }

    // ==================== 查询大金币领取状态 ====================
    private void loadBigCoinState() {
        // Shows the big coin button only when status is 1 and interval is 0, and hides it with a
        // no-op listener otherwise.
        new HttpRequest(activity, new BigCoinCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                LottieAnimationView view = (LottieAnimationView) getViewById(R.id.max_jinbi);
                if (toInt(result.get("status")) == 1 && toInt(result.get("interval")) == 0) {
                    view.setOnClickListener(v -> {
                        // Ignores taps while another popup holds the flag. The flag is raised
                        // before the video so a second tap cannot start another.
                        if (AppConfig.dialogShowing) return;
                        AppConfig.dialogShowing = true;
                        // this here is the anonymous BigCoinCallback, since a lambda keeps the
                        // this of its enclosing anonymous class.
                        RewardVideoManager.getInstance().requestRewardVideo(activity, 17, "", new HomeRefreshListener(this));
                    });
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setOnClickListener(v -> {
                    });
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }, "GET").execute("https://app-server.example/api/v2/reward/coin/big", null);
        // Both bubble queries are sent right after the big coin query, without waiting for its
        // reply.
        loadBubbleState(1);
        loadBubbleState(2);
    }

    // 大金币状态回调（HomeRefreshListener 经它取回本页）
    abstract class BigCoinCallback extends HttpCallback {
        final HomeFragment homeFragment = HomeFragment.this;
    }

    // ==================== 领取大金币奖励 ====================
    final void claimBigCoinReward() {
        // Claims the big coin after its reward video. On success, closing the reward dialog reruns
        // onResume, which reloads the button state. On error, only the flag is lowered.
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }
            @Override
            public void onError(ArrayMap<String, Object> result, Context context) {
                super.onError(result, context);
                AppConfig.dialogShowing = false;
            }
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                RewardDialog.getInstance().show(activity, 0, toInt(result.get("coin")), 0.0f, 0, "", "", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onClose() {
                        onResume();
                    }
                });
            }
        }).execute("https://app-server.example/api/v2/reward/coin/big", null);
    }

    // ==================== 查询气泡领取状态 ====================
    final void loadBubbleState(int type) {
        // Type 1 queries the bubble endpoint and any other type queries bubble2; claimBubbleReward
        // uses the same mapping.
        new HttpRequest(activity, new BubbleStateCallback(this, type), "GET").execute("https://app-server.example/api/v2/reward/" + (type == 1 ? "bubble" : "bubble2"), null);
    }

    // ==================== 气泡红包弹窗 ====================
    final void showBubbleDialog(int type) {
        // Opens the bubble dialog. Its open button plays reward video type 23 and passes this
        // dialog and the bubble type to HomeRetryListener; the other button closes it and releases
        // the flag.
        try {
            if (activity.isFinishing()) {
                return;
            }
            AppConfig.dialogShowing = true;
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_hongbao);
            dialog.setCancelable(false);
            ((ImageView) window.findViewById(R.id.hb_bg)).setImageResource(R.drawable.dialog_hongbao_qipao);
            window.findViewById(R.id.open).setOnClickListener(v -> RewardVideoManager.getInstance().requestRewardVideo(activity, 23, "", new HomeRetryListener(this, dialog, type)));
            window.findViewById(R.id.channel).setOnClickListener(v -> {
                AppConfig.dialogShowing = false;
                dialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== 领取气泡奖励 ====================
    final void claimBubbleReward(AlertDialog dialog, int type) {
        // Closing the reward dialog reruns onResume, which reloads both bubbles through
        // loadBigCoinState when logged in.
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                RewardDialog.getInstance().show(activity, 0, toInt(result.get("coin")), 0.0f, toInt(result.get("coupon")), "", "", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onClose() {
                        onResume();
                    }
                });
            }
        }).execute("https://app-server.example/api/v2/reward/" + (type == 1 ? "bubble" : "bubble2"), null);
    }

    // ==================== 红包雨 ====================

    // ==================== 查询红包雨状态 ====================
    final void refreshRainState() {
        // Skipped while logged out or while any popup holds the flag. Popup-close paths call it
        // again, which lets rain take its turn.
        if (AppConfig.isLogin && !AppConfig.dialogShowing) {
            new HttpRequest(activity, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> result) {
                    // Cancels any running countdown first, so each reply's red_e_time starts a
                    // fresh one.
                    if (redPacketTimer != null) {
                        redPacketTimer.cancel();
                        redPacketTimer = null;
                    }
                    TextView tv = (TextView) getViewById(R.id.hb_text);
                    // 登出时入口被隐藏，登录后的状态回来时重新显示
                    getViewById(R.id.hongbaoyu).setVisibility(View.VISIBLE);
                    // red_e 1 means a packet can be opened now. After the pause and flag checks,
                    // the rain animation plays for two seconds and then the open dialog appears.
                    if (toInt(result.get("red_e")) == 1) {
                        tv.setText("可领取");
                        // Tapping the entry does nothing while a packet is ready, because the
                        // popup opens on its own.
                        getViewById(R.id.hongbaoyu).setOnClickListener(v -> {});
                        // 页面不在前台时不自动弹出
                        if (paused) {
                            return;
                        }
                        // Checked again because another popup may have raised the flag after the
                        // request was sent.
                        if (AppConfig.dialogShowing || AppConfig.redRainShowing) {
                            return;
                        }
                        AppConfig.redRainShowing = true;
                        // Both flags are raised before the delay, so no other popup or rain check
                        // starts during the animation. The result dialogs lower them when closed.
                        AppConfig.dialogShowing = true;
                        Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.hby).into((ImageView) getViewById(R.id.hby_img));
                        getViewById(R.id.hby).setVisibility(View.VISIBLE);
                        // A 2000 ms timer with an empty onTick serves as a two-second delay before
                        // onFinish hides the animation.
                        new CountDownTimer(2000L, 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }
                            @Override
                            public void onFinish() {
                                getViewById(R.id.hby).setVisibility(View.GONE);
                                // showAd is red_e_show_ad equal to 1; when it is 0, the packet is
                                // claimed without a video.
                                showRainOpenDialog(toInt(result.get("red_e_show_ad")) == 1, "今日剩" + result.get("red_e_count") + "个红包", toInt(result.get("red_e_vdown")));
                            }
                        }.start();
                    }
                    // 暂不可领，检查今日是否还有剩余
                    else {
                        // With packets left today, a countdown to the next one runs and tapping
                        // shows the wait tip. With none left, the entry shows a come-back-tomorrow
                        // text. Trial dialogs are only checked in this branch, so a ready rain
                        // packet takes precedence.
                        if (toInt(result.get("red_e_count")) > 0) {
                            startRedPacketCountdown(toInt(result.get("red_e_time")));
                            getViewById(R.id.hongbaoyu).setOnClickListener(v -> showRainWaitDialog(toStringSafe(result.get("red_e_care_tip"))));
                        } else {
                            tv.setText("明天再领");
                            getViewById(R.id.hongbaoyu).setOnClickListener(v -> AppUtils.showToast(activity, "明天再领"));
                        }
                        // 查询是否有试玩任务弹窗
                        loadTrialDialog();
                    }
                }
            }, "GET").execute("https://app-server.example/api/v2/reward/rain", null);
        }
    }

    // ==================== 红包雨倒计时 ====================
    private void startRedPacketCountdown(int seconds) {
        // Starts a countdown only if none is running. When it ends, checkRegReward reruns the
        // popup chain, which reaches refreshRainState when no register or sign-in popup is due.
        if (redPacketTimer == null) {
            redPacketTimer = new CountDownTimer(1000L * seconds, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String time = AppUtils.formatCountdown((int) (millisUntilFinished + 1000L));
                    setFragmentText(R.id.hb_text, time);
                    // 等待弹窗打开时同步倒计时
                    if (redPacketDialog != null) {
                        setWindowText(redPacketDialog.getWindow(), R.id.time, time);
                    }
                }
                @Override
                public void onFinish() {
                    // Nulls the field so the next call can start a new countdown.
                    if (redPacketTimer != null) {
                        redPacketTimer.cancel();
                        redPacketTimer = null;
                    }
                    setFragmentText(R.id.hb_text, "");
                    checkRegReward();
                }
            }.start();
        }
    }

    // ==================== 显示等待领取提示弹窗 ====================
    private void showRainWaitDialog(String tip) {
        // Shows the wait tip. The field holds the dialog so the countdown can update its time
        // text. Both buttons clear the field before refreshing, so later ticks never write into a
        // closed dialog.
        try {
            if (activity.isFinishing()) {
                return;
            }
            AppConfig.dialogShowing = true;
            redPacketDialog = new AlertDialog.Builder(activity).create();
            Window window = redPacketDialog.getWindow();
            redPacketDialog.show();
            window.setContentView(R.layout.dialog_hongbaoyu);
            redPacketDialog.setCancelable(false);
            setWindowText(window, R.id.tip, tip);
            window.findViewById(R.id.btn).setOnClickListener(v -> {
                AppConfig.dialogShowing = false;
                if (redPacketDialog != null) {
                    redPacketDialog.dismiss();
                    redPacketDialog = null;
                }
                refreshRainState();
            });
            window.findViewById(R.id.channel).setOnClickListener(v -> {
                AppConfig.dialogShowing = false;
                if (redPacketDialog != null) {
                    redPacketDialog.dismiss();
                    redPacketDialog = null;
                }
                refreshRainState();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== 显示红包雨开启弹窗 ====================
    private void showRainOpenDialog(boolean showAd, String countText, int vdownId) {
        // Opens a rain packet. With showAd, reward video type 3 plays first and
        // HomeDialogCloseListener gets this dialog; without it the packet is claimed at once. The
        // close button posts close=1 to the rain endpoint for HomeConfigCallback.
        try {
            if (activity.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_hongbao);
            dialog.setCancelable(false);
            setWindowText(window, R.id.desc, countText);
            window.findViewById(R.id.desc).setVisibility(View.VISIBLE);
            ((ImageView) window.findViewById(R.id.hb_bg)).setImageResource(R.drawable.dialog_hongbao_hby);
            window.findViewById(R.id.open).setOnClickListener(v -> {
                if (showAd) {
                    RewardVideoManager.getInstance().requestRewardVideoWithFloat(activity, 3, "", new HomeDialogCloseListener(this, dialog), vdownId == 1);
                } else {
                    claimRainReward(dialog);
                }
            });
            window.findViewById(R.id.channel).setOnClickListener(v -> {
                new HttpRequest(activity, new HomeConfigCallback(this, dialog)).execute("https://app-server.example/api/v2/reward/rain", "close=1");
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== 领取红包雨奖励 ====================
    final void claimRainReward(AlertDialog dialog) {
        // Passes the awarded, original and coupon amounts and the next wait time to
        // submitRedPacketReward, then closes the open dialog.
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                submitRedPacketReward(toInt(result.get("coin")), toInt(result.get("coin_original")), toInt(result.get("coupon")), toInt(result.get("red_e_time")));
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).execute("https://app-server.example/api/v2/reward/rain", null);
    }

    // ==================== 提交红包领取金额 ====================
    private void submitRedPacketReward(int coin, int coin_original, int coupon, int time) {
        if (activity.isFinishing()) {
            return;
        }
        // The stored tid is read and then deleted, so it is sent with at most one claim.
        String tid = PreferenceStore.getInstance(activity).getString("dbiddingtid");
        PreferenceStore.getInstance(activity).delete("dbiddingtid");
        // With a tid, the rise endpoint may add extra coin and coupon. If it adds any, the
        // combined dialog shows both: coin 50 plus extra 20 shows 70. With no extra, or with no
        // tid, the plain result dialog is shown.
        if (!AppUtils.isEmpty(tid)) {
            new HttpRequest(activity, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> result) {
                    int finalCoin = Integer.parseInt(String.valueOf(result.get("coin")));
                    int finalCoupon = Integer.parseInt(String.valueOf(result.get("coupon")));
                    if (finalCoin > 0 || finalCoupon > 0) {
                        RewardDialog.getInstance().showWithTask(activity, 0, finalCoin + coin, 0.0f, finalCoupon + coupon, "", "", new RewardDialog.RewardDialogListener() {
                            @Override
                            public void onClose() {
                                AppConfig.redRainShowing = false;
                                AppConfig.dialogShowing = false;
                                refreshRainState();
                            }
                        }, true, coin, coupon);
                    } else {
                        showRedPacketOpenDialog(coin, coin_original, coupon, time);
                    }
                }
            }).execute("https://app-server.example/api/v2/rise/index", "tid=" + tid + "&coin=" + coin + "&coupon=" + coupon);
        } else {
            showRedPacketOpenDialog(coin, coin_original, coupon, time);
        }
    }

    // ==================== 显示红包雨开奖结果 ====================
    private void showRedPacketOpenDialog(int coin, int coin_original, int coupon, int time) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            // Cancels the countdown of any earlier result dialog before the field is reused.
            if (openTimer != null) {
                openTimer.cancel();
                openTimer = null;
            }
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_hongbaoyu_open);
            dialog.setCancelable(false);
            // The original amount and its tip are shown only when they differ from the awarded
            // coin, e.g. original 80 and awarded 100.
            if (coin > 0 || coin_original > 0) {
                if (coin != coin_original) {
                    setWindowText(window, R.id.o_jl, "" + coin_original);
                    window.findViewById(R.id.o_jl).setVisibility(View.VISIBLE);
                    window.findViewById(R.id.ts_tips).setVisibility(View.VISIBLE);
                }
                setWindowText(window, R.id.jl, "" + coin);
                window.findViewById(R.id.jinbi).setVisibility(View.VISIBLE);
            }
            if (coupon > 0) {
                setWindowText(window, R.id.txq, "" + coupon);
                window.findViewById(R.id.tixianquan).setVisibility(View.VISIBLE);
            }
            setWindowText(window, R.id.jl, "" + coin);
            window.findViewById(R.id.channel).setOnClickListener(v -> {
                if (openTimer != null) {
                    openTimer.cancel();
                    openTimer = null;
                }
                dialog.dismiss();
                AppConfig.redRainShowing = false;
                AppConfig.dialogShowing = false;
                refreshRainState();
            });
            // 刷新用户金币和余额
            new UpdateChecker(activity, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> result) {
                    // Refreshes the home header from the new user info and writes the points and
                    // balance into this dialog.
                    onUserInfoLoaded(result);
                    setWindowText(window, R.id.myjinbi, result.get("point") + "≈" + result.get("balance") + "元");
                }
            }).update();
            // Counts down red_e_time seconds, the wait until the next packet, inside this dialog.
            openTimer = new CountDownTimer(time * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    setWindowText(window, R.id.time, AppUtils.formatCountdown((int) (millisUntilFinished + 1000L)));
                }
                @Override
                public void onFinish() {
                    if (openTimer != null) {
                        openTimer.cancel();
                        openTimer = null;
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== 查询是否显示百元入口 ====================
    private void loadHelpState() {
        // Shows the baiyuan entry only when is_show is 1; otherwise GONE, so it takes no space.
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                if (toInt(result.get("is_show")) == 1) {
                    getViewById(R.id.baiyuan).setVisibility(View.VISIBLE);
                } else {
                    getViewById(R.id.baiyuan).setVisibility(View.GONE);
                }
            }
        }, "GET").execute("https://app-server.example/api/v2/help/state", null);
    }

    // ==================== 查询注册奖励状态 ====================
    public void checkRegReward() {
        // Starts the popup chain: register reward, then sign-in, then rain state. It exits if a
        // popup already holds the flag; otherwise it holds the flag until the chain releases it.
        if (AppConfig.dialogShowing) {
            return;
        }
        AppConfig.dialogShowing = true;
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }
            @Override
            public void onError(ArrayMap<String, Object> result, Context context) {
                super.onError(result, context);
                AppConfig.dialogShowing = false;
            }
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                if (toInt(result.get("has_reg_reward")) == 1) {
                    // After a login started from the register dialog, the reward is claimed
                    // directly; otherwise the dialog is shown, and it offers login to logged-out
                    // users.
                    if (pendingLogin && AppConfig.isLogin) {
                        showRegisterReward();
                    } else {
                        showRegisterRewardDialog();
                    }
                } else {
                    checkSignState();
                }
            }
        }, "GET").execute("https://app-server.example/api/v2/reward/reg", null);
    }

    // ==================== 查询签到状态 ====================
    private void checkSignState() {
        // Keeps the flag raised in case a sign-in popup is due. When none is due, the flag is
        // released and the chain moves on to rain state.
        AppConfig.dialogShowing = true;
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }
            @Override
            public void onError(ArrayMap<String, Object> result, Context context) {
                super.onError(result, context);
                AppConfig.dialogShowing = false;
            }
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                if (toInt(result.get("state")) == 1) {
                    // The list field is cast without a check to a list of maps, each of which
                    // supplies a note.
                    showSignInDialog((List<ArrayMap<String, Object>>) result.get("list"));
                } else {
                    AppConfig.dialogShowing = false;
                    refreshRainState();
                }
            }
        }, "GET").execute("https://app-server.example/api/v2/reward/sign/state", null);
    }

    // ==================== 注册红包弹窗 ====================
    private void showRegisterRewardDialog() {
        // The image depends on login. Open claims the reward when logged in. When logged out, it
        // sets pendingLogin, opens login and releases the flag so onResume can restart the chain.
        // The close button moves on to sign-in.
        try {
            if (activity.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_hongbao);
            dialog.setCancelable(false);
            ((ImageView) window.findViewById(R.id.hb_bg)).setImageResource(AppConfig.isLogin ? R.drawable.dialog_hongbao_new : R.drawable.dialog_hongbao_new_nologin);
            window.findViewById(R.id.open).setOnClickListener(v -> {
                if (AppConfig.isLogin) {
                    showRegisterReward();
                    dialog.dismiss();
                } else {
                    pendingLogin = true;
                    startActivity(WxLoginActivity.class);
                    dialog.dismiss();
                    AppConfig.dialogShowing = false;
                }
            });
            window.findViewById(R.id.channel).setOnClickListener(v -> {
                dialog.dismiss();
                checkSignState();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== 领取注册红包（已登录） ====================
    private void showRegisterReward() {
        // Claims the register reward, shows the amount and message, then runs checkUpdate; errors
        // only release the flag.
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }
            @Override
            public void onError(ArrayMap<String, Object> result, Context context) {
                super.onError(result, context);
                AppConfig.dialogShowing = false;
            }
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                showRewardDialog(toStringSafe(result.get("coin")), toStringSafe(result.get("message")));
                checkUpdate();
            }
        }).execute("https://app-server.example/api/v2/reward/reg", null);
    }

    // ==================== 签到弹窗 ====================
    private void showSignInDialog(List<ArrayMap<String, Object>> list) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            // Shows the sign-in prompt with rolling text built from each entry's note. Go opens
            // sign-in, or login when logged out, and releases the flag. Close releases it and
            // refreshes the rain state.
            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DimFullDialog).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_qiandao_new);
            dialog.setCancelable(false);
            ArrayList<String> notes = new ArrayList<>();
            for (ArrayMap<String, Object> object : list) {
                notes.add(String.valueOf(object.get("note")));
            }
            VerticalRollingTextView rollingText = (VerticalRollingTextView) window.findViewById(R.id.verticalRollingView);
            RollingTextAdapter adapter = new RollingTextAdapter(notes) {
                @Override
                protected CharSequence getItemText(Object item) {
                    return formatItem((String) item);
                }
                protected String formatItem(String item) {
                    return item;
                }
            };
            rollingText.setDataSetAdapterQuiet(adapter);
            rollingText.startRolling();
            window.findViewById(R.id.go).setOnClickListener(v -> {
                startActivity(AppConfig.isLogin ? QianDaoActivity.class : WxLoginActivity.class);
                dialog.dismiss();
                AppConfig.dialogShowing = false;
            });
            window.findViewById(R.id.channel).setOnClickListener(v -> {
                dialog.dismiss();
                AppConfig.dialogShowing = false;
                refreshRainState();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains how to grant usage access and opens the system settings page for it. Tasks other
     * than 31 need this because they read foreground time from the usage-stats service.
     */
    final void showUsageAccessDialog() {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        dialog.setCancelable(false);
        setWindowText(window, R.id.title, "开启系统权限");
        setWindowText(window, R.id.btn, "立即开启");
        setWindowText(window, R.id.open_quanxian, "1、在列表中找到<b>“" + getString(R.string.app_name) + "”</b><br/>"
                + "2、开启<b>允许查看使用情况</b>访问权限<br/>"
                + "3、返回本APP完成任务");
        window.findViewById(R.id.open_quanxian).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn).setOnClickListener(v -> {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            dialog.dismiss();
        });
        View cancelBtn = window.findViewById(R.id.channel);
        cancelBtn.setOnClickListener(v -> dialog.dismiss());
        cancelBtn.setVisibility(View.VISIBLE);
        window.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * True only when the app-ops mode is MODE_ALLOWED, so a default or ignored mode counts as not
     * granted. On API 19 and below, no check is made and access is assumed.
     */
    final boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);

        int mode = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ?
                appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), activity.getPackageName()) : AppOpsManager.MODE_ALLOWED;
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    // ==================== 注册红包领取结果 ====================
    private void showRewardDialog(String coin, String desc) {
        // Shows the register reward in yuan. Go releases the flag and opens withdrawal; close
        // moves on to sign-in.
        try {
            if (activity.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_hongbao_open);
            dialog.setCancelable(false);
            setWindowText(window, R.id.jl, coin);
            setWindowText(window, R.id.desc, desc);
            window.findViewById(R.id.desc).setVisibility(View.VISIBLE);
            setWindowText(window, R.id.jl_tag, "元");
            window.findViewById(R.id.go).setOnClickListener(v -> {
                dialog.dismiss();
                AppConfig.dialogShowing = false;
                startActivity(TiXianActivity.class);
            });
            window.findViewById(R.id.channel).setOnClickListener(v -> {
                dialog.dismiss();
                checkSignState();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 记录视频试玩中新安装的包名
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        /**
         * Records the first added package for task 27, reports the download with no callback, and
         * unregisters itself so later installs are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                installPackage = packageName;
                new HttpRequest(activity, null, "GET").execute("https://app-server.example/api/v2/videodown2/down?id=27", null);
                if (installReceiver != null) {
                    activity.unregisterReceiver(installReceiver);
                    installReceiver = null;
                }
            }
        }
    }

    // ==================== 显示试玩步骤弹窗 ====================
    final void showInstallStepDialog(int useTime) {
        // The label stays the generic text when the package cannot be found.
        String packageName, label = "刚才下载的APP";
        try {
            PackageManager pm = activity.getPackageManager();
            packageName = installedPackage;
            label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        String content;
        // The seconds left are 60 minus the time reported by the server; a reported time of 25
        // shows 35 seconds. Task 30's text asks the user to open the app, and other tasks ask them
        // to tap the button below.
        if (taskType == 30) {
            content = "1、打开<b>“" + label + "”</b>并注册<br/>2、完成注册后体验<font color='#f32626'>" + (60 - useTime) + "秒</font>";
        } else {
            content = "1、点击下方按钮打开<b>“" + label + "”</b><br/>2、完成注册后体验<font color='#f32626'>" + (60 - useTime) + "秒</font>";
        }
        if (installDialog != null) {
            // 弹窗已存在时只刷新步骤文案
            setWindowText(installDialog.getWindow(), R.id.step, content);
        } else {
            if (activity.isFinishing()) {
                return;
            }
            installDialog = new AlertDialog.Builder(activity).create();
            Window window = installDialog.getWindow();
            installDialog.show();
            window.setContentView(R.layout.dialog_shiwan);
            installDialog.setCancelable(false);
            setWindowText(window, R.id.title, "还差一步◎即可领奖");
            setWindowText(window, R.id.btn, "前往注册并体验");
            setWindowText(window, R.id.channel, "放弃奖励");
            setWindowText(window, R.id.step, content);
            window.findViewById(R.id.shiwan_step).setVisibility(View.VISIBLE);
            window.findViewById(R.id.btn).setOnClickListener(v -> {
                // Set before launching so the next onResume settles the visit. It is cleared again
                // if launching fails, so no report is sent.
                awaitingInstallReturn = true;
                if (taskType == 31) {
                    // Task 31 restarts its wall-clock interval on each launch, while
                    // totalForegroundTime keeps the earlier intervals.
                    foregroundStart = System.currentTimeMillis();
                }
                try {
                    startActivity(activity.getPackageManager().getLaunchIntentForPackage(installedPackage));
                } catch (Exception e) {
                    awaitingInstallReturn = false;
                    AppUtils.showToast(activity, "找不到该APP，请勿卸载");
                }
            });
            window.findViewById(R.id.channel).setOnClickListener(v -> {
                // Cancelling clears the dialog reference and all static task state, so a later
                // task starts from empty values.
                installDialog.dismiss();
                installDialog = null;
                foregroundStart = 0L;
                trialTicket = "";
                installedPackage = "";
                AppConfig.dialogShowing = false;
                onResume();
            });
            window.findViewById(R.id.channel).setVisibility(View.VISIBLE);
            window.findViewById(R.id.close).setOnClickListener(v -> {
                installDialog.dismiss();
                installDialog = null;
                foregroundStart = 0L;
                trialTicket = "";
                installedPackage = "";
                AppConfig.dialogShowing = false;
                onResume();
            });
        }
    }

    // ==================== 视频下载试玩：播放激励视频 ====================
    private void runInstallTaskFlow(AlertDialog dialog) {
        // Resets task 27 state, then plays reward video type 25. An ad click fetches a ticket and
        // starts listening for installs. When the ad closes, the ticket is submitted if a click
        // was recorded; otherwise the user is asked to follow the steps.
        installClicked = false;
        installTicket = "";
        installPackage = "";
        RewardVideoManager.getInstance().requestRewardVideo(activity, 25, "", new RewardVideoManager.RewardVideoCallback() {
            @Override
            public void onAdClicked() {
                // 广告被点击时获取任务票据并监听APP安装
                if (AppUtils.isEmpty(installTicket)) {
                    // Only the first click fetches a ticket; the ticket stays set until the ad
                    // closes.
                    new HttpRequest(activity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> result) {
                            installTicket = toStringSafe(result.get("ticket"));
                            installClicked = true;
                            if (installReceiver == null) {
                                installReceiver = new InstallBroadcastReceiver();
                                IntentFilter filter = new IntentFilter();
                                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                                filter.addDataScheme("package");
                                activity.registerReceiver(installReceiver, filter);
                            }
                        }
                    }, "GET").execute("https://app-server.example/api/v2/videodown2/click?id=27", null);
                }
            }

            @Override
            public void onAdClosed() {
                // 广告关闭时提交任务结果
                if (installClicked) {
                    // Stops listening for installs before submitting; installPackage keeps the
                    // recorded package for the reward dialogs.
                    installClicked = false;
                    if (installReceiver != null) {
                        activity.unregisterReceiver(installReceiver);
                        installReceiver = null;
                    }
                    new HttpRequest(activity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> result) {
                            dialog.dismiss();
                            // No budget_coin means the reward is final. Otherwise the ad reward
                            // and the pending budget are shown, and the user still needs to play
                            // the app.
                            if (!result.containsKey("budget_coin")) {
                                installPackage = "";
                                RewardDialog.getInstance().show(activity, 0, toInt(result.get("coin")), 0.0f, toInt(result.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener() {
                                    @Override
                                    public void onClose() {
                                        onResume();
                                    }
                                });
                            } else {
                                startVideoTrialReward(toInt(result.get("coin")), toInt(result.get("coupon")), toInt(result.get("budget_coin")), toInt(result.get("budget_coupon")), toInt(result.get("time")));
                            }
                        }
                    }).execute("https://app-server.example/api/v2/videodown2/index", "id=27&ticket=" + installTicket);
                    // Cleared right after the request is built; the body string already contains
                    // the ticket.
                    installTicket = "";
                } else {
                    AppUtils.showToast(activity, "请按要求完成任务");
                }
            }
        });
        // Sent together with the video request; with no callback, its reply is not used here.
        new HttpRequest(activity, null, "GET").execute("https://app-server.example/api/v2/videodown2/index?id=27", null);
    }

    /**
     * Returns the installed app's label, or the generic text when the package is not found.
     */
    public String getAppLabel(String packageName) {
        PackageManager pm = activity.getPackageManager();
        String label = "刚才下载的APP";
        try {
            label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return label;
    }

    // ==================== 初始化界面 ====================
    @Override
    protected void initView(View view) {
        setStatusBarStyle(true);
        // 顶部占位高度设为状态栏高度
        TextView topHeight = (TextView) getViewById(R.id.topheight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topHeight.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        topHeight.setLayoutParams(layoutParams);
        webView = (WebView) getViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        setupWebView(webView);
        getViewById(R.id.qiandao_go).setOnClickListener(v -> startActivity(AppConfig.isLogin ? QianDaoActivity.class : WxLoginActivity.class));
        getViewById(R.id.baiyuan).setOnClickListener(v -> startActivity(AppConfig.isLogin ? XianJinHongBaoActivity.class : WxLoginActivity.class));
        getViewById(R.id.free_phone).setOnClickListener(v -> startActivity(AppConfig.isLogin ? ZhuanPanActivity.class : WxLoginActivity.class));
        getViewById(R.id.tixian_go).setOnClickListener(v -> startActivity(AppConfig.isLogin ? TiXianActivity.class : WxLoginActivity.class));
        // 展开所有分类
        getViewById(R.id.all).setOnClickListener(v -> {
            // Toggles the all-channels panel and swaps the arrow image to match its new
            // visibility; tapping the panel itself does the same.
            getViewById(R.id.showallcates).setVisibility(getViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ((ImageView) getViewById(R.id.all)).setImageResource(getViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? R.drawable.home_cates_all_close : R.drawable.home_cates_all);
        });
        getViewById(R.id.showallcates).setOnClickListener(v -> {
            getViewById(R.id.showallcates).setVisibility(getViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ((ImageView) getViewById(R.id.all)).setImageResource(getViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? R.drawable.home_cates_all_close : R.drawable.home_cates_all);
        });
        // 监听所有点击进去的地址
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // An SSL error cancels the load instead of proceeding.
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The light-theme parameter is appended to every link, and this combined string is
                // what gets loaded or passed on.
                String refUrl = url + "&preferscolortheme=light";
                // http/https/ftp 链接按分类规则处理，其他协议交给系统应用打开
                if (refUrl.startsWith("http") || refUrl.startsWith("https") || refUrl.startsWith("ftp")) {
                    // Links matching the current channel's pattern stay in this WebView. Other
                    // links open NewsActivity when the user is logged in, or the login screen when
                    // not.
                    if (!Pattern.compile(toStringSafe(channels.get(selectedChannel).get("pattern"))).matcher(refUrl).find()) {
                        if (AppConfig.isLogin) {
                            Intent intent = new Intent(activity, NewsActivity.class);
                            intent.putExtra("ref", refUrl);
                            startActivity(intent);
                        } else {
                            startActivity(WxLoginActivity.class);
                        }
                    } else {
                        // Below API 26, the load is posted to the UI thread on the field's
                        // WebView; newer versions load directly on the callback's view.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            activity.runOnUiThread(() -> {
                                webView.loadUrl(refUrl);
                            });
                        } else {
                            view.loadUrl(refUrl);
                        }
                    }
                } else {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Starts the activity only while the fragment is attached and some
                        // activity can handle the URI.
                        if (isAdded() && activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returns true in every case, so the WebView never follows a link itself; only the
                // loadUrl calls above load pages.
                return true;
            }
        });
        // 处理下载
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Each download is handed to ApkDownloader under a name made from the current time in
            // milliseconds.
            new ApkDownloader(activity, String.valueOf(System.currentTimeMillis()), url, null, false);
        });
        loadNewsChannels();
        loadHelpState();
    }

    // ==================== 获取新闻分类 ====================
    private void loadNewsChannels() {
        // Marked as loaded before the request when logged in, so onResume never requests channels
        // again. A load made while logged out is repeated after login.
        if (AppConfig.isLogin) {
            channelsLoaded = true;
        }
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                // Takes the list from result, or from list when result is absent, and loads the
                // selected channel's url right away.
                channels = (List<ArrayMap<String, Object>>) result.get(result.containsKey("result") ? "result" : "list");
                webView.loadUrl(toStringSafe(channels.get(selectedChannel).get("url")) + "&preferscolortheme=light");
                // 清空分类栏和全部分类面板
                LinearLayout tabWin = (LinearLayout) getViewById(R.id.cates);
                tabWin.removeAllViews();
                LinearLayout allTabWin = (LinearLayout) getViewById(R.id.allcates);
                allTabWin.removeAllViews();
                // Each grid cell is a quarter of the window width minus 60 dp; a 1080 px window at
                // 3x density leaves 900 px, so each cell is 225 px.
                int winWidth = activity.getWindowManager().getDefaultDisplay().getWidth() - AppUtils.dp(activity, 60);
                int tabWidth = winWidth / 4;
                int index = 0;
                for (int i = 0; i < channels.size(); i++) {
                    View tab = View.inflate(activity, R.layout.item_news_cate, null);
                    TextView titleView = (TextView) tab.findViewById(R.id.name);
                    titleView.setText(toStringSafe(channels.get(i).get("title")));
                    titleView.setTypeface(null, i == selectedChannel ? Typeface.BOLD : Typeface.NORMAL);
                    titleView.setTextColor(Color.parseColor(i == selectedChannel ? "#323232" : "#848484"));
                    tab.findViewById(R.id.tag).setVisibility(i == selectedChannel ? View.VISIBLE : View.INVISIBLE);
                    // The index is the tag in both containers, so findViewWithTag(selectedChannel)
                    // finds the matching tab and grid cell.
                    tab.setTag(i);
                    tab.setOnClickListener(v -> {
                        // Unstyles the old selection in both containers, switches selectedChannel
                        // to the tapped index, then styles the new one and loads its url.
                        tabWin.findViewWithTag(selectedChannel).findViewById(R.id.tag).setVisibility(View.INVISIBLE);
                        ((TextView) tabWin.findViewWithTag(selectedChannel).findViewById(R.id.name)).setTypeface(null, Typeface.NORMAL);
                        ((TextView) tabWin.findViewWithTag(selectedChannel).findViewById(R.id.name)).setTextColor(Color.parseColor("#848484"));
                        allTabWin.findViewWithTag(selectedChannel).setBackgroundResource(R.drawable.home_open_cates_item);
                        ((TextView) allTabWin.findViewWithTag(selectedChannel)).setTextColor(Color.parseColor("#313538"));
                        selectedChannel = toInt(v.getTag());
                        v.findViewById(R.id.tag).setVisibility(View.VISIBLE);
                        ((TextView) v.findViewById(R.id.name)).setTypeface(null, Typeface.BOLD);
                        ((TextView) v.findViewById(R.id.name)).setTextColor(Color.parseColor("#323232"));
                        allTabWin.findViewWithTag(selectedChannel).setBackgroundResource(R.drawable.home_open_cates_item_sel);
                        ((TextView) allTabWin.findViewWithTag(selectedChannel)).setTextColor(Color.parseColor("#ffffff"));
                        webView.loadUrl(toStringSafe(channels.get(selectedChannel).get("url")) + "&preferscolortheme=light");
                    });
                    tabWin.addView(tab);
                    // 每4个添加1行
                    LinearLayout line;
                    // Every fourth channel starts a new row tagged layout0, layout1 and so on, and
                    // the others join the latest row; channel 5 goes into layout1.
                    if (i % 4 == 0) {
                        line = new LinearLayout(activity);
                        line.setOrientation(LinearLayout.HORIZONTAL);
                        line.setTag("layout" + index);
                        allTabWin.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        index++;
                    } else {
                        line = (LinearLayout) allTabWin.findViewWithTag("layout" + (index - 1));
                    }
                    TextView tv = new TextView(activity);
                    tv.setText(toStringSafe(channels.get(i).get("title")));
                    tv.setTextSize(14L);
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tv.setTextColor(Color.parseColor(i == selectedChannel ? "#ffffff" : "#313538"));
                    tv.setBackgroundResource(i == selectedChannel ? R.drawable.home_open_cates_item_sel : R.drawable.home_open_cates_item);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTag(i);
                    tv.setOnClickListener(v -> {
                        View view = tabWin.findViewWithTag(v.getTag());
                        // If the matching tab ends past the right edge or starts before the left
                        // edge, the strip scrolls to it, overshooting by one tab width.
                        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) getViewById(R.id.classtype);
                        // 分类不在可见范围内时滚动过去
                        if (horizontalScrollView.getWidth() + horizontalScrollView.getScrollX() < view.getRight()) {
                            horizontalScrollView.smoothScrollBy((view.getRight() - (horizontalScrollView.getWidth() + horizontalScrollView.getScrollX())) + view.getWidth(), 0);
                        }
                        if (horizontalScrollView.getScrollX() > view.getLeft()) {
                            horizontalScrollView.smoothScrollBy(view.getLeft() - horizontalScrollView.getScrollX() - view.getWidth(), 0);
                        }
                        // 点击分类栏中对应的分类
                        tabWin.findViewWithTag(v.getTag()).performClick();
                        getViewById(R.id.showallcates).setVisibility(View.GONE);
                    });
                    LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(tabWidth, AppUtils.dp(activity, 43));
                    cellParams.leftMargin = AppUtils.dp(activity, 6);
                    cellParams.rightMargin = AppUtils.dp(activity, 6);
                    cellParams.topMargin = AppUtils.dp(activity, 6);
                    cellParams.bottomMargin = AppUtils.dp(activity, 6);
                    line.addView(tv, cellParams);
                }
            }
        }, "GET").execute("https://app-server.example/api/v2/news/channels/android?catid=0", null);
    }

    // ==================== 用户信息回调 ====================
    @Override
    protected void onUserInfoLoaded(ArrayMap<String, Object> userInfo) {
        try {
            if (userInfo != null) {
                // The balance is read from AppConfig.userInfo, while the points are read from the
                // passed map.
                setFragmentText(R.id.money, "≈" + AppConfig.userInfo.get("balance") + "元");
                // Points of 1,000,000 or more are shown in units of ten thousand by integer
                // division; 1,234,567 shows 123万+.
                setFragmentText(R.id.jinbi, toInt(userInfo.get("point")) >= 1000000 ? toInt(userInfo.get("point")) / 10000 + "万+" : toStringSafe(userInfo.get("point")));
            } else {
                // Null user info means logged out. The values are blanked, and each reward entry
                // is hidden with a no-op listener and its animation removed.
                setFragmentText(R.id.money, "");
                setFragmentText(R.id.jinbi, "-");
                // 隐藏红包雨
                getViewById(R.id.hongbaoyu).setVisibility(View.INVISIBLE);
                // 清空第一个气泡
                ImageView firstBubble = (ImageView) getViewById(R.id.qipao_hongbao_float);
                if (animations.containsKey("qipao_hongbao_float")) {
                    firstBubble.setAnimation(null);
                    animations.remove("qipao_hongbao_float");
                }
                firstBubble.setOnClickListener(v -> {
                });
                firstBubble.setVisibility(View.INVISIBLE);
                // 清空第二个气泡
                ImageView secondBubble = (ImageView) getViewById(R.id.qipao_hongbao_float_two);
                if (animations.containsKey("qipao_hongbao_float_two")) {
                    secondBubble.setAnimation(null);
                    animations.remove("qipao_hongbao_float_two");
                }
                secondBubble.setOnClickListener(v -> {
                });
                secondBubble.setVisibility(View.INVISIBLE);
                // 清空金币按钮
                ImageView coinView = (ImageView) getViewById(R.id.max_jinbi);
                if (animations.containsKey("max_jinbi")) {
                    coinView.setAnimation(null);
                    animations.remove("max_jinbi");
                }
                coinView.setOnClickListener(v -> {
                });
                coinView.setVisibility(View.INVISIBLE);
                // 清空试玩按钮
                getViewById(R.id.shiwan).setOnClickListener(v -> {
                });
                getViewById(R.id.shiwan).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== 生命周期 ====================
    @Override
    public void onDestroy() {
        // Cancels every animation and countdown and unregisters each receiver still set. Each one
        // is nulled so it is not used again after the view is gone.
        super.onDestroy();
        try {
            // 清空动画
            if (animations.size() > 0) {
                for (String k : animations.keySet()) {
                    AnimationSet animation = animations.get(k);
                    if (animation != null) {
                        animation.cancel();
                    }
                }
            }
            if (redPacketTimer != null) {
                redPacketTimer.cancel();
                redPacketTimer = null;
            }
            if (trialTimer != null) {
                trialTimer.cancel();
                trialTimer = null;
            }
            if (openTimer != null) {
                openTimer.cancel();
                openTimer = null;
            }
            if (installReceiver != null) {
                activity.unregisterReceiver(installReceiver);
                installReceiver = null;
            }
            if (packageReceiver != null) {
                activity.unregisterReceiver(packageReceiver);
                packageReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // 步骤弹窗打开时离开页面，返回后结算试玩时长
        if (installDialog != null && taskType == 30) {
            // Task 30 measures time through usage stats, so leaving by any route with the step
            // dialog open is settled on return.
            awaitingInstallReturn = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // A login that did not happen is dropped, so a later register prompt shows the dialog
        // again.
        if (pendingLogin && !AppConfig.isLogin) {
            pendingLogin = false;
        }
        // 刷新用户信息
        onUserInfoLoaded(AppConfig.userInfo);
        // checkRegReward starts the popup chain, and it is skipped while a popup holds the flag.
        checkUpdate();
        checkRegReward();
        if (AppConfig.isLogin) {
            loadBigCoinState();
        }
        // 登录后加载分类信息
        if (AppConfig.isLogin && !channelsLoaded) {
            loadNewsChannels();
        }
        loadTrialState();
        // 从试玩APP返回后结算视频试玩
        if (needsRewardCheck) {
            needsRewardCheck = false;
            finishVideoTask();
        }
        // Runs last, after the other refresh requests have been sent.
        settleInstallTask();
    }

    // 从试玩APP返回后上报使用时长
    private void settleInstallTask() {
        // Runs once per return because the flag is cleared before anything else.
        if (!awaitingInstallReturn) {
            return;
        }
        awaitingInstallReturn = false;
        // For task 31, stayed is now minus the start, which is then added to the running total and
        // reported as that total: visits of 20000 and 45000 ms report 20000, then 65000. Other
        // tasks report the current usage total minus the total at the start.
        long stayed = taskType == 31 ? System.currentTimeMillis() : getAppUsageTime(installedPackage);
        stayed -= foregroundStart;
        if (taskType == 31) {
            totalForegroundTime += stayed;
            stayed = totalForegroundTime;
        }
        // The t parameter is stayed in milliseconds, followed by two random digits from 00 to 98
        // and the user's uuid, all in one string.
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                // A time in the reply means the target is not yet met, and the step dialog shows
                // the seconds left. Without a time, the task is rewarded and all task state is
                // cleared.
                if (result.containsKey("time")) {
                    showInstallStepDialog(toInt(result.get("time")));
                } else {
                    if (installDialog != null) {
                        installDialog.dismiss();
                        installDialog = null;
                    }
                    foregroundStart = 0L;
                    trialTicket = "";
                    installedPackage = "";
                    RewardDialog.getInstance().show(activity, 0, toInt(result.get("coin")), 0.0f, toInt(result.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener() {
                        @Override
                        public void onClose() {
                            onResume();
                        }
                    });
                }
            }
        }).execute("https://app-server.example/api/v3/videodown3/index?id=" + taskType + "&ticket=" + trialTicket + "&t=" + stayed + String.format("%02d", new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
    }

    // 近一个月内指定应用的前台使用时长
    final long getAppUsageTime(String packageName) {
        // Aggregates usage stats over the last calendar month and returns the package's total
        // foreground milliseconds, or 0 if it has no entry. Needs the access that
        // hasUsageStatsPermission checks.
        UsageStatsManager manager = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar calendar = Calendar.getInstance();
        long to = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long from = calendar.getTimeInMillis();
        Map<String, UsageStats> stats = manager.queryAndAggregateUsageStats(from, to);
        UsageStats statsObj;
        long duration = 0L;
        for (String k : stats.keySet()) {
            if (k.equals(packageName)) {
                statsObj = stats.get(k);
                if (statsObj != null) {
                    duration = statsObj.getTotalTimeInForeground();
                }
            }
        }
        return duration;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }
}
