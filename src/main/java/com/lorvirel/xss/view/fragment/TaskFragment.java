/*
 * Renders the task tab: a header with balance and points, a seven-step barrier strip and a
 * server-driven task list. Each row or barrier click goes to a reward request, another screen or
 * one of several trial flows. onResume is the hub: it redraws from the AppConfig caches,
 * re-requests all three sections, consumes a pending task id and finishes any trial the user just
 * came back from. Task 27 keeps its progress in targetPackage, adTicket and endTicket. Tasks 30
 * and 31 use the static packageName, ticket, installTime and returnedFromApp, which the step
 * dialog sets before launching the app and checkTrialCompletion reads on the next resume.
 */
package com.lorvirel.xss.view.fragment;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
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
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fendasz.moku.planet.entity.MokuOptions;
import com.fendasz.moku.planet.helper.MokuHelper;
import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.util.CalendarUtils;
import com.lorvirel.xss.view.MainActivity;
import com.lorvirel.xss.view.WxLoginActivity;
import com.lorvirel.xss.view.activity.CsjNewsActivity;
import com.lorvirel.xss.view.activity.DetailActivity;
import com.lorvirel.xss.view.activity.QianDaoActivity;
import com.lorvirel.xss.view.activity.SettingPhoneActivity;
import com.lorvirel.xss.view.activity.TiXianActivity;
import com.lorvirel.xss.view.activity.VideoActivity;
import com.lorvirel.xss.view.activity.WaiMaiActivity;
import com.lorvirel.xss.view.activity.WebDouYinActivity;
import com.lorvirel.xss.view.activity.ZhuanPanActivity;
import com.lorvirel.xss.view.activity.bdnews.BdNewsCustomListActivity;
import com.lorvirel.xss.view.activity.bdnews.BdNewsListActivity;
import com.lorvirel.xss.view.dialog.ShareDialog;
import com.lorvirel.xss.view.dialog.RewardDialog;
import com.wlj.wukong.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressLint("ValidFragment")
public class TaskFragment extends BaseFragment {

    /**
     * The "one step left" dialog for tasks 30 and 31. It is kept so a later completion check can
     * update or dismiss it instead of opening another, and onPause treats its presence as a sign
     * the user is away in the trial app.
     */
    AlertDialog shiwanDialog;
    /**
     * Set when the user leaves for the trial app, and for task 30 on any pause while the step
     * dialog is up. checkTrialCompletion consumes it on the next onResume, so each return triggers
     * exactly one check.
     */
    private static boolean returnedFromApp;
    int currentTaskId = 0;
    /**
     * Baseline for measuring play time. For task 31 it is a wall-clock timestamp; for the other
     * trials it is the package's total foreground time at install. The abandon and reward paths
     * reset it to 0.
     */
    static long installTime;
    /**
     * Running sum of task 31 sessions in milliseconds, so several short visits to the app add up.
     */
    static long totalPlayTime;
    /**
     * Ticket sent with the completion check. It is cleared together with packageName and
     * installTime whenever a trial is rewarded or abandoned.
     */
    static String ticket = "";
    static String packageName = "";
    /**
     * Ticket from the task 27 ad click. While it is empty the click has not been recorded, and
     * that is also what stops repeated clicks during one ad from requesting another ticket.
     */
    private String adTicket = "";
    private InstallBroadcastReceiver installReceiver;
    /**
     * Receiver for the trial app's install in tasks 30 and 31. It is null whenever it is not
     * registered, and every unregister site checks this first.
     */
    PackageAddedReceiver packageReceiver;
    /**
     * Package installed during task 27, used both to launch it and to show its label. An empty
     * value means no app has been recorded yet.
     */
    private String targetPackage = "";
    private final ArrayList<CountDownTimer> rowTimers = new ArrayList<>();
    /**
     * True only after the ad-click ticket arrived. Closing the ad without it counts as not
     * following the task steps.
     */
    private boolean adReady = false;
    /**
     * Set after the task 27 app is launched, so the next onResume sends the end ticket.
     */
    private boolean waitingForReturn = false;
    private String endTicket = "";
    /**
     * Task to open on first display, supplied by the constructor. A value of -1 means there is
     * none.
     */
    private int pendingTaskId = -1;

    public TaskFragment(int pendingTaskId) {
        this.pendingTaskId = pendingTaskId;
    }

    public TaskFragment() {
    }

    @Override
    protected int getLayoutId() { return R.layout.fragment_task; }

    @Override
    protected void initView(View v) {
        setStatusBarStyle(true);
        TextView topHeight = (TextView) getViewById(R.id.topheight);
        LinearLayout.LayoutParams heightParams = (LinearLayout.LayoutParams) topHeight.getLayoutParams();
        // Sizes the spacer view to the status bar height so the header starts below the bar.
        heightParams.height = getStatusBarHeight();
        topHeight.setLayoutParams(heightParams);

        getViewById(R.id.tixian_go).setOnClickListener(view -> {
            startActivity(AppConfig.isLogin ? TiXianActivity.class : WxLoginActivity.class);
        });
        getViewById(R.id.cg_title_layout).setOnClickListener(view -> {
            if (AppConfig.isLogin) {
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("act", "suipian");
                startActivity(intent);
            } else {
                startActivity(WxLoginActivity.class);
            }
        });

        // Same dispatch as in onResume. Id 27 opens the video trial, and 30 and 31 start the
        // install trials. Any other id first fetches that task's info and then shows the generic
        // trial dialog with it.
        if (pendingTaskId > -1) {
            if (pendingTaskId == 27) {
                showVideoTrialDialog();
            } else if (pendingTaskId == 30) {
                startTrialTask(30);
            } else if (pendingTaskId == 31) {
                startTrialTask(31);
            } else {
                new HttpRequest(activity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> res) {
                        showTrialDialog(pendingTaskId, res);
                    }
                }, "GET").execute("https://task-api.example/api/v2/videodown/index?id=" + pendingTaskId, null);
            }
        }
    }

    @Override
    protected void onUserInfoLoaded(ArrayMap<String, Object> user) {
        try {
            // A null user blanks the balance and shows "-" for points. The balance is read from
            // AppConfig.userInfo while points come from the argument; onResume passes that same
            // map. Any exception here is caught and only logged, so a malformed value cannot stop
            // the screen from drawing.
            if (user == null) {
                setFragmentText(R.id.money, "");
                setFragmentText(R.id.jinbi, "-");
            } else {
                setFragmentText(R.id.money, "≈" + AppConfig.userInfo.get("balance") + "元");
                setFragmentText(R.id.jinbi, user.get("point"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached data is drawn first so the tab fills at once. Fresh barrier, update and task
        // requests follow, and each one redraws when it arrives.
        if (AppConfig.userInfo != null) onUserInfoLoaded(AppConfig.userInfo);
        if (AppConfig.taskData != null) showTaskList(AppConfig.taskData);
        if (AppConfig.barrierData != null) showBarrierList(AppConfig.barrierData);
        loadBarrierList();
        checkUpdate();
        loadTaskList();

        // AppConfig.openTaskId is a one-shot request set elsewhere in the app. It is copied into
        // pendingTaskId and reset to -1 so the task opens once, not on every resume.
        if (AppConfig.openTaskId > -1) {
            pendingTaskId = AppConfig.openTaskId;
            AppConfig.openTaskId = -1;
            if (pendingTaskId == 27) {
                showVideoTrialDialog();
            } else if (pendingTaskId == 30) {
                startTrialTask(30);
            } else if (pendingTaskId == 31) {
                startTrialTask(31);
            } else {
                new HttpRequest(activity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> res) {
                        showTrialDialog(pendingTaskId, res);
                    }
                }, "GET").execute("https://task-api.example/api/v2/videodown/index?id=" + pendingTaskId, null);
            }
        }

        // The flag is cleared before finishVideoTicket so that a second resume does not send the
        // end ticket again.
        if (waitingForReturn) {
            waitingForReturn = false;
            finishVideoTicket();
        }

        // Runs last and returns at once unless returnedFromApp was set.
        checkTrialCompletion();
    }

    /**
     * Returns the installed app's label. If the package is empty or no longer installed, it
     * returns a generic "the app you just downloaded" text.
     */
    public String getAppLabel(String pkg) {
        PackageManager pm = activity.getPackageManager();
        String label = "刚才下载的APP";
        try {
            label = pm.getApplicationLabel(pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return label;
    }

    public void loadBarrierList() {
        // The response is cached in AppConfig.barrierData so the next onResume can draw the strip
        // before the network answers.
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                AppConfig.barrierData = res;
                showBarrierList(res);
            }
        }, "GET", true, true).execute("https://task-api.example/api/v2/reward/barrier/index", null);
    }

    private void showBarrierList(ArrayMap<String, Object> section) {
        try {
            // "barrier" holds one map per barrier in order, and current_barrier counts those
            // already passed. So items[current_barrier] is the next barrier, and its 1-based
            // number is current_barrier + 1.
            ArrayList<ArrayMap<String, Object>> items = (ArrayList<ArrayMap<String, Object>>) section.get("barrier");
            int currentIndex = toInt(section.get("current_barrier"));

            // Seven passed means the whole strip is done. The button turns grey and only tells the
            // user to come back tomorrow.
            if (currentIndex == 7) {
                getViewById(R.id.cg_btn).setOnClickListener(view -> AppUtils.showToast(activity, "明天再领"));
                ((ImageView) getViewById(R.id.cg_btn)).setImageResource(R.drawable.shouji_chuangguan_hui);
            } else {
                getViewById(R.id.cg_btn).setOnClickListener(v -> {
                    if (AppConfig.isLogin) {
                        // Reads current_barrier from the section captured at draw time. Example:
                        // current_barrier 2 means items[2] is checked for show_ad and barrier 3 is
                        // claimed. Barrier 7 goes through the animated chest dialog instead of a
                        // direct claim.
                        int idx = toInt(section.get("current_barrier"));
                        if (toInt(items.get(idx).get("show_ad")) == 1) {
                            claimAdBarrier(idx + 1);
                        } else {
                            int barrierNo = idx + 1;
                            if (barrierNo == 7) {
                                showBarrierRewardDialog(barrierNo);
                            } else {
                                claimBarrierReward(barrierNo, "");
                            }
                        }
                    } else {
                        startActivity(WxLoginActivity.class);
                    }
                });
                ((ImageView) getViewById(R.id.cg_btn)).setImageResource(R.drawable.shouji_chuangguan_gif);
            }

            // Splits the screen width minus 34dp of margins into seven columns. For example, a
            // 1080px screen at 3x density gives (1080 − 102) / 7 = 139px per column. While the
            // fragment is detached the width stays 0.
            int itemWidth = 0;
            if (isAdded()) {
                int itemMaxCount = 7;
                itemWidth = (activity.getWindowManager().getDefaultDisplay().getWidth() - AppUtils.dp(activity, 34)) / itemMaxCount;
            }

            RelativeLayout tagRow = ((RelativeLayout) getViewById(R.id.suipian_list_top));
            // Both rows are cleared first so a redraw does not stack duplicate items and tags.
            tagRow.removeAllViews();
            LinearLayout barrierRow = ((LinearLayout) getViewById(R.id.suipian_list));
            barrierRow.removeAllViews();

            int j = 0;
            while (j < items.size()) {
                final View view = View.inflate(activity, R.layout.item_cg_show, null);
                // j is 0-based. Columns 1 through current_barrier show as passed, column
                // current_barrier + 1 as current, and the rest as "level N".
                if (j + 1 <= currentIndex) {
                    setViewText(view, R.id.txt, "<font color='#999999'>已过关</font>");
                } else if (j + 1 == currentIndex + 1) {
                    setViewText(view, R.id.txt, "<font color='#FFB451'>当前</font>");
                } else {
                    setViewText(view, R.id.txt, "<font color='#999999'>第" + (j + 1) + "关</font>");
                }

                ((ImageView) view.findViewById(R.id.jb)).setImageResource(toInt(items.get(j).get("state")) == 1 ? R.drawable.show_jinbi_hui : R.drawable.show_jinbi_video);

                // A positive fragment amount swaps the coin icon for the fragment icon and adds a
                // 51dp tag centered over column j. With 139px columns and a 153px tag, the margin
                // is j*139 + (139 − 153)/2 = j*139 − 7, so the tag can overhang its column. A
                // non-numeric value throws, and the catch below ends the drawing.
                double spAmount = Double.parseDouble(toStringSafe(items.get(j).get("fragment")));
                if (spAmount > 0) {
                    ((ImageView) view.findViewById(R.id.sp)).setImageResource(toInt(items.get(j).get("state")) == 1 ? R.drawable.show_suipian_jb_hui : R.drawable.show_suipian_jb);
                    view.findViewById(R.id.sp).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.jb).setVisibility(View.GONE);
                    ImageView tag = new ImageView(activity);
                    tag.setImageResource(R.drawable.show_tag_img_suipian);
                    RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(AppUtils.dp(activity, 51), AppUtils.dp(activity, 18));
                    tagParams.leftMargin = j * itemWidth + (itemWidth - AppUtils.dp(activity, 51)) / 2;
                    tagRow.addView(tag, tagParams);
                }

                // Coupon is checked after fragment, so when both are positive the coupon icon
                // replaces the fragment icon while both tags are still added.
                if (toInt(items.get(j).get("coupon")) > 0) {
                    ((ImageView) view.findViewById(R.id.sp)).setImageResource(toInt(items.get(j).get("state")) == 1 ? R.drawable.show_tixianquan_jb_hui : R.drawable.show_tixianquan_jb);
                    view.findViewById(R.id.sp).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.jb).setVisibility(View.GONE);
                    ImageView tag = new ImageView(activity);
                    tag.setImageResource(R.drawable.show_tag_img_daliang);
                    RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(AppUtils.dp(activity, 64), AppUtils.dp(activity, 18));
                    tagParams.leftMargin = j * itemWidth + (itemWidth - AppUtils.dp(activity, 64)) / 2;
                    tagRow.addView(tag, tagParams);
                }

                // The box has its own image view, so it can appear beside the fragment or coupon
                // icon. Any of the three hides the plain coin icon.
                if (toInt(items.get(j).get("box")) > 0) {
                    ((ImageView) view.findViewById(R.id.bx)).setImageResource(toInt(items.get(j).get("state")) == 1 ? R.drawable.show_bx_hui : R.drawable.show_bx);
                    view.findViewById(R.id.bx).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.jb).setVisibility(View.GONE);
                    ImageView tag = new ImageView(activity);
                    tag.setImageResource(R.drawable.show_tag_img_baoxiang);
                    RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(AppUtils.dp(activity, 51), AppUtils.dp(activity, 18));
                    tagParams.leftMargin = j * itemWidth + (itemWidth - AppUtils.dp(activity, 51)) / 2;
                    tagRow.addView(tag, tagParams);
                }

                // Tag layout: barrierNo_state_showAd_currentBarrier
                view.setTag((j + 1) + "_" + items.get(j).get("state") + "_" + items.get(j).get("show_ad") + "_" + section.get("current_barrier"));
                // The click parses the tag. State 1 only shows a toast. The current barrier is
                // claimed the same way as with the main button. Tapping barrier 7 early opens the
                // prompt for the current barrier instead, and any other future barrier just shows
                // a toast.
                view.setOnClickListener(v -> {
                    if (AppConfig.isLogin) {
                        String[] parts = toStringSafe(v.getTag()).split("_");
                        if (toInt(parts[1]) == 1) {
                            String msg = toInt(parts[0]) == 7 ? "明天再领" : "该关卡已完成~";
                            AppUtils.showToast(activity, msg);
                        } else if (toInt(parts[3]) + 1 == toInt(parts[0])) {
                            if (toInt(parts[2]) == 1) {
                                claimAdBarrier(toInt(parts[0]));
                            } else if (toInt(parts[0]) == 7) {
                                showBarrierRewardDialog(toInt(parts[0]));
                            } else {
                                claimBarrierReward(toInt(parts[0]), "");
                            }
                        } else {
                            if (toInt(parts[0]) == 7) {
                                boolean showAd = toInt(items.get(currentIndex).get("show_ad")) == 1;
                                showBarrierDialog(currentIndex + 1, showAd);
                            } else {
                                AppUtils.showToast(activity, "请先完成当前关卡~");
                            }
                        }
                    } else {
                        startActivity(WxLoginActivity.class);
                    }
                });

                // Each column gets the computed width so the items line up under the tags placed
                // at the same offsets.
                barrierRow.addView(view, new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                j++;
            }

            // The section becomes visible only after a full draw. A failure anywhere leaves it as
            // it was and only logs.
            getViewById(R.id.layout_cg).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the chest animation and claims the barrier only in onAnimationEnd, closing the dialog
     * at the same moment. The dialog cannot be cancelled and the other animation events do
     * nothing, so the end of the animation is the only way out.
     */
    private void showBarrierRewardDialog(int barrierNo) {
        if (activity.isFinishing()) return;
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_cg_bx_dh);
        dialog.setCancelable(false);
        LottieAnimationView lottie = window.findViewById(R.id.lottie);
        lottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                claimBarrierReward(barrierNo, "");
                dialog.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Prompt for the current barrier. Its button dismisses first, so dialogs do not stack, and
     * then makes the same three-way choice as a direct tap: ad, barrier 7 animation or plain
     * claim.
     */
    private void showBarrierDialog(int barrierNo, boolean hasAd) {
        if (activity.isFinishing()) return;
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DimFullDialog).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_cg_bx);
        dialog.setCancelable(false);
        window.findViewById(R.id.btn).setOnClickListener(v -> {
            dialog.dismiss();
            if (hasAd) {
                claimAdBarrier(barrierNo);
            } else if (barrierNo == 7) {
                showBarrierRewardDialog(barrierNo);
            } else {
                claimBarrierReward(barrierNo, "");
            }
        });
        window.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Sends the barrier number and ticket in the request body. Every caller in this class passes
     * an empty ticket.
     */
    private void claimBarrierReward(int barrierNo, String ticket) {
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                // On success all three sections are refreshed before the reward is shown. "double"
                // is read only when present and stays 0 otherwise. Closing the reward dialog calls
                // onResume to redraw everything.
                loadBarrierList();
                checkUpdate();
                loadTaskList();
                int doubleReward = 0;
                if (res.containsKey("double")) {
                    doubleReward = toInt(res.get("double"));
                }
                RewardDialog.getInstance().show(activity, doubleReward, toInt(res.get("coin")),
                        Float.parseFloat(toStringSafe(res.get("fragment"))),
                        toInt(res.get("coupon")), toStringSafe(res.get("ticket")), "", new RewardDialog.RewardDialogListener() {
                            @Override
                            public void onClose() {
                                TaskFragment.this.onResume();
                            }
                        });
            }

            @Override
            public void onError(ArrayMap<String, Object> res, Context ctx) {
                // On error the strip is reloaded so it matches the server's state again.
                super.onError(res, ctx);
                loadBarrierList();
            }
        }).execute("https://task-api.example/api/v2/reward/barrier/index", "no=" + barrierNo + "&ticket=" + ticket);
    }

    private void claimAdBarrier(int barrierNo) {
        // Plays a reward video on slot 4. Both closing the ad and failing to load it lead to the
        // same claim, so a missing ad does not hold the barrier back.
        RewardVideoManager.getInstance().requestRewardVideo(activity, 4, "", new RewardVideoManager.RewardVideoCallback() {
            @Override
            public void onAdClosed() {
                if (barrierNo == 7) {
                    showBarrierRewardDialog(barrierNo);
                } else {
                    claimBarrierReward(barrierNo, "");
                }
            }

            @Override
            public void onAdFailed() {
                if (barrierNo == 7) {
                    showBarrierRewardDialog(barrierNo);
                } else {
                    claimBarrierReward(barrierNo, "");
                }
            }
        });
    }

    private void showTaskList(ArrayMap<String, Object> section) {
        try {
            // Rows come in display order. "st" is the row state, "id" the task type, and rows with
            // state 3 are skipped entirely.
            ArrayList<ArrayMap<String, Object>> rows = (ArrayList<ArrayMap<String, Object>>) section.get("items");
            LinearLayout list = (LinearLayout) getViewById(R.id.content);
            list.removeAllViews();
            // Old countdowns are stopped before new rows are built, so they no longer update
            // removed rows or reload the list.
            cancelRowTimers();

            for (int i = 0; i < rows.size(); i++) {
                ArrayMap<String, Object> row = rows.get(i);
                int status = toInt(row.get("st"));
                int taskType = toInt(row.get("id"));

                if (status == 3) continue;

                final View item = View.inflate(activity, R.layout.item_task, null);

                // Task id 10 is the check-in row, drawn in its own section. State 0 shows the open
                // check-in image, and any other state shows the finished one.
                if (taskType == 10) {
                    setViewText(item, R.id.qiandao_title, row.get("title"));
                    setViewText(item, R.id.qiandao_desc, row.get("desc"));
                    item.setOnClickListener(v -> startActivity(AppConfig.isLogin ? QianDaoActivity.class : WxLoginActivity.class));
                    ((ImageView) item.findViewById(R.id.qiandao_btn)).setImageResource(status == 0 ? R.drawable.task_qiandao : R.drawable.task_qiandao_finish);
                    item.findViewById(R.id.qiandao).setVisibility(View.VISIBLE);
                } else {
                    // The background depends on position. The last row gets rounded bottom corners
                    // and no divider, and index 1 gets rounded top corners, since row 0 is taken
                    // as the check-in item. If index 1 is also the last row, the bottom style
                    // wins.
                    if (i == rows.size() - 1) {
                        item.findViewById(R.id.task).setBackgroundResource(R.drawable.radius_white_bottom_10);
                        item.findViewById(R.id.line).setVisibility(View.GONE);
                    } else if (i == 1) {
                        item.findViewById(R.id.task).setBackgroundResource(R.drawable.radius_white_top_10);
                        item.findViewById(R.id.line).setVisibility(View.VISIBLE);
                    } else {
                        item.findViewById(R.id.task).setBackgroundColor(Color.parseColor("#ffffff"));
                        item.findViewById(R.id.line).setVisibility(View.VISIBLE);
                    }

                    setViewText(item, R.id.title, row.get("title"));
                    setViewText(item, R.id.desc, row.get("desc"));
                    int couponAmt = 0;
                    // A numeric coupon is shown as "+n" and only when positive. A non-numeric
                    // value throws into the catch, where the raw text is shown when it is not
                    // empty. The jinbi amount below follows the same rule.
                    try {
                        couponAmt = Integer.parseInt(toStringSafe(row.get("coupon")));
                        setViewText(item, R.id.tixianquan_text, "+" + couponAmt);
                        item.findViewById(R.id.tixianquan).setVisibility(couponAmt > 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception ex) {
                        setViewText(item, R.id.tixianquan_text, row.get("coupon"));
                        item.findViewById(R.id.tixianquan).setVisibility(!isEmpty(row.get("coupon")) ? View.VISIBLE : View.GONE);
                    }

                    // Both "high" badges use INVISIBLE rather than GONE so every row keeps the
                    // same layout.
                    item.findViewById(R.id.zg_jinbi).setVisibility(row.containsKey("high") && toInt(row.get("high")) == 1 ? View.VISIBLE : View.INVISIBLE);
                    item.findViewById(R.id.zg_quan).setVisibility(row.containsKey("high") && toInt(row.get("high")) == 1 ? View.VISIBLE : View.INVISIBLE);

                    int coinAmt = 0;
                    try {
                        coinAmt = Integer.parseInt(toStringSafe(row.get("jinbi")));
                        setViewText(item, R.id.jinbi_text, "+" + coinAmt);
                        item.findViewById(R.id.jinbi).setVisibility(coinAmt > 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception ex) {
                        setViewText(item, R.id.jinbi_text, row.get("jinbi"));
                        item.findViewById(R.id.jinbi).setVisibility(!isEmpty(row.get("jinbi")) ? View.VISIBLE : View.GONE);
                    }

                    // "rate" comes as "done$total"
                    if (!isEmpty(row.get("rate")) && toStringSafe(row.get("rate")).contains("$")) {
                        // The $ is escaped because split takes a regex. Example: "3$10" gives a
                        // red 3 over 10 and a progress bar at 3 of 10. Type 23 passes both numbers
                        // through AppUtils.formatCount first.
                        String[] rateParts = toStringSafe(row.get("rate")).split("\\$");
                        String rateText = taskType == 23
                                ? "<font color='#F6221D'>" + AppUtils.formatCount(toInt(rateParts[0])) + "</font>/" + AppUtils.formatCount(toInt(rateParts[1]))
                                : "<font color='#F6221D'>" + rateParts[0] + "</font>/" + rateParts[1];
                        setViewText(item, R.id.jindu_text, rateText);
                        ProgressBar bar = (ProgressBar) item.findViewById(R.id.jindu_pro);
                        bar.setMax(toInt(rateParts[1]));
                        bar.setProgress(toInt(rateParts[0]));
                        item.findViewById(R.id.jindu).setVisibility(View.VISIBLE);
                    }

                    // State 0 means the task is open: a green button with the row's text and the
                    // full click map. State 1 means it is waiting or ready to collect. Any other
                    // state gets a grey button and bindTaskClickAlt.
                    if (status == 0) {
                        setViewText(item, R.id.btn, toStringSafe(row.get("text")));
                        item.findViewById(R.id.btn).setBackgroundResource(R.drawable.task_btn_lv);
                        item.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                        item.findViewById(R.id.btn_lingqu).setVisibility(View.GONE);
                        bindTaskClick(taskType, item);
                    } else if (status == 1) {
                        int remaining = toInt(row.get("time"));
                        // A positive "time" in seconds starts a countdown shown on the grey
                        // button. Each tick shows the remaining milliseconds plus one second. When
                        // it finishes, the whole list reloads to pick up the new state. Timers go
                        // into rowTimers so the next rebuild or onDestroy can stop them.
                        if (remaining > 0) {
                            rowTimers.add(new CountDownTimer(remaining * 1000L, 1000L) {
                                @Override
                                public void onTick(long ms) {
                                    setViewText(item, R.id.btn, AppUtils.formatCountdown((int) (ms + 1000L)));
                                }

                                @Override
                                public void onFinish() {
                                    loadTaskList();
                                }
                            }.start());
                            item.findViewById(R.id.btn).setBackgroundResource(R.drawable.task_btn_hui);
                            item.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                            item.findViewById(R.id.btn_lingqu).setVisibility(View.GONE);
                        } else {
                            item.setOnClickListener(v -> claimSpinTask(taskType));
                            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.task_btn_gif).into((ImageView) item.findViewById(R.id.btn_lingqu));
                            item.findViewById(R.id.btn_lingqu).setVisibility(View.VISIBLE);
                            item.findViewById(R.id.btn).setVisibility(View.GONE);
                        }
                    } else {
                        bindTaskClickAlt(taskType, item);
                        setViewText(item, R.id.btn, toStringSafe(row.get("text")));
                        item.findViewById(R.id.btn).setBackgroundResource(R.drawable.task_btn_hui);
                        item.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                        item.findViewById(R.id.btn_lingqu).setVisibility(View.GONE);
                    }
                    item.findViewById(R.id.task).setVisibility(View.VISIBLE);
                }
                list.addView(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the task id to the done endpoint. On success it refreshes the header and list, then
     * shows the reward with a fixed "task complete" title; closing that dialog runs onResume.
     */
    private void claimSpinTask(int taskType) {
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                checkUpdate();
                loadTaskList();
                RewardDialog.getInstance().show(activity, toInt(res.get("double")), toInt(res.get("coin")),
                        0, toInt(res.get("coupon")), toStringSafe(res.get("ticket")), "完成任务", new RewardDialog.RewardDialogListener() {
                            @Override
                            public void onClose() {
                                TaskFragment.this.onResume();
                            }
                        });
            }
        }).execute("https://task-api.example/api/v2/zhuan/done", "id=" + taskType);
    }

    private void bindTaskClick(int taskType, final View view) {
        // Logged-out users get a login click on every row. Otherwise the task id picks the action.
        // Id 5 gets an empty listener, and ids not listed get none.
        if (!AppConfig.isLogin) {
            view.setOnClickListener(v -> startActivity(WxLoginActivity.class));
            return;
        }
        switch (taskType) {
            case 1:
                view.setOnClickListener(v -> startActivity(new Intent(activity, ShareDialog.class)));
                break;
            case 2:
                view.setOnClickListener(v -> startActivity(new Intent(activity, SettingPhoneActivity.class)));
                break;
            case 3:
                view.setOnClickListener(v -> showCalendarPermissionDialog());
                break;
            case 4:
                view.setOnClickListener(v -> startActivity(new Intent(activity, ZhuanPanActivity.class)));
                break;
            case 5:
                view.setOnClickListener(v -> {
                });
                break;
            case 6:
            case 11:
            case 13:
                // Ids 6, 11 and 13 fetch their own task info and hand both the response and the id
                // to TaskResultCallback.
                view.setOnClickListener(v -> new HttpRequest(activity, new TaskResultCallback(this, taskType), "GET").execute("https://task-api.example/api/v2/videodown/index?id=" + taskType, null));
                break;
            case 7:
                view.setOnClickListener(v -> MainActivity.switchTab(1));
                break;
            case 8:
                view.setOnClickListener(v -> MainActivity.switchTab(0));
                break;
            case 9:
                view.setOnClickListener(v -> new HttpRequest(activity, new TicketRewardCallback(this)).execute("https://task-api.example/api/v2/zhuan/video", "type=1"));
                break;
            case 14:
                view.setOnClickListener(v -> startActivity(WebDouYinActivity.class));
                break;
            case 15:
                view.setOnClickListener(v -> loadVoiceAd());
                break;
            case 16:
                view.setOnClickListener(v -> new HttpRequest(activity, new AlipayLaunchCallback(this), "GET").execute("https://task-api.example/api/v2/zhuan/aliaaa", null));
                break;
            case 17:
                view.setOnClickListener(v -> startActivity(WaiMaiActivity.class));
                break;
            case 18:
                view.setOnClickListener(v -> new HttpRequest(activity, new MeituanLaunchCallback(this), "GET").execute("https://task-api.example/api/v2/zhuan/mt", null));
                break;
            case 21:
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("act", "kankan");
                    startActivity(intent);
                });
                break;
            case 22:
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, VideoActivity.class);
                    // isfinsh is false here. bindTaskClickAlt passes true for the same screens, 22
                    // and 24.
                    intent.putExtra("isfinsh", false);
                    startActivity(intent);
                });
                break;
            case 23:
                view.setOnClickListener(v -> MainActivity.switchSubTab(1));
                break;
            case 24:
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, AppConfig.useCustomNews ? BdNewsCustomListActivity.class : BdNewsListActivity.class);
                    intent.putExtra("isfinsh", false);
                    startActivity(intent);
                });
                break;
            case 25:
                view.setOnClickListener(v -> startScreenshotTask());
                break;
            case 26:
                view.setOnClickListener(v -> startActivity(CsjNewsActivity.class));
                break;
            case 27:
                // Ids 27, 30 and 31 start the trial flows directly, just as a pendingTaskId does
                // in initView.
                view.setOnClickListener(v -> showVideoTrialDialog());
                break;
            case 30:
                view.setOnClickListener(v -> startTrialTask(30));
                break;
            case 31:
                view.setOnClickListener(v -> startTrialTask(31));
                break;
            default:
                break;
        }
    }

    /**
     * Click map for rows that are neither open nor counting down. It has no login check, and the
     * trial tasks and any unlisted ids stay inert. Ids 16 and 18 use the *Open callbacks here
     * instead of the *Launch ones.
     */
    private void bindTaskClickAlt(int taskType, View view) {
        switch (taskType) {
            case 1:
                view.setOnClickListener(v -> startActivity(new Intent(activity, ShareDialog.class)));
                break;
            case 4:
                view.setOnClickListener(v -> startActivity(new Intent(activity, ZhuanPanActivity.class)));
                break;
            case 7:
                view.setOnClickListener(v -> MainActivity.switchTab(1));
                break;
            case 8:
                view.setOnClickListener(v -> MainActivity.switchTab(0));
                break;
            case 14:
                view.setOnClickListener(v -> startActivity(WebDouYinActivity.class));
                break;
            case 16:
                view.setOnClickListener(v -> new HttpRequest(activity, new AlipayOpenCallback(this), "GET").execute("https://task-api.example/api/v2/zhuan/aliaaa", null));
                break;
            case 18:
                view.setOnClickListener(v -> new HttpRequest(activity, new MeituanOpenCallback(this), "GET").execute("https://task-api.example/api/v2/zhuan/mt", null));
                break;
            case 21:
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("act", "kankan");
                    startActivity(intent);
                });
                break;
            case 22:
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, VideoActivity.class);
                    intent.putExtra("isfinsh", true);
                    startActivity(intent);
                });
                break;
            case 23:
                view.setOnClickListener(v -> MainActivity.switchSubTab(1));
                break;
            case 24:
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, AppConfig.useCustomNews ? BdNewsCustomListActivity.class : BdNewsListActivity.class);
                    intent.putExtra("isfinsh", true);
                    startActivity(intent);
                });
                break;
            case 25:
                view.setOnClickListener(v -> startScreenshotTask());
                break;
            case 26:
                view.setOnClickListener(v -> startActivity(CsjNewsActivity.class));
                break;
        }
    }

    private void startScreenshotTask() {
        try {
            // Builds the SDK options from the user's uuid and a device id, preferring oaid and
            // falling back to imei, plus title and colour settings. Any exception, such as missing
            // user info, is logged and nothing opens.
            MokuOptions options = new MokuOptions();
            options.putString("userId", toStringSafe(AppConfig.userInfo.get("uuid")));
            options.putString("appId", "");
            options.putString("appSecret", "");
            if (!isEmpty(AppConfig.oaid)) {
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
            MokuHelper.startSdk(activity, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasCalendarPermission() {
        // Both read and write access must be granted; either one alone counts as missing.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    private void showCalendarPermissionDialog() {
        try {
            if (activity.isFinishing()) return;
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_calendar);
            dialog.setCancelable(false);
            window.findViewById(R.id.open).setOnClickListener(v -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Once the user has denied for good, send them to the app settings instead
                    if (isEmpty(PreferenceStore.getInstance(activity).getString("calendarpre"))) {
                        // Request code 1 is the runtime request, answered in
                        // onRequestPermissionsResult. Once "calendarpre" has been stored, the app
                        // details screen opens instead, with request code 0 for onActivityResult.
                        requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1);
                    } else if (isAdded()) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        startActivityForResult(intent, 0);
                    }
                    dialog.dismiss();
                } else {
                    // Below Android 6 the dialog stays open and only a toast explains why nothing
                    // happens.
                    AppUtils.showToast(activity, "您当前安卓版本较低，无法添加");
                }
            });
            window.findViewById(R.id.channel).setOnClickListener(v -> dialog.dismiss());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // The request code is ignored and both permissions are checked again. If granted,
            // events are synced and the calendar endpoint is told. If denied and no rationale may
            // be shown, "calendarpre" is stored so the next tap opens settings instead of asking
            // again. An empty permissions array makes permissions[0] throw, which the catch
            // absorbs.
            if (hasCalendarPermission()) {
                syncCalendarReminders();
                new HttpRequest(activity, null).execute("https://task-api.example/api/v2/calendar/index", null);
            } else if (!shouldShowRequestPermissionRationale(permissions[0])) {
                PreferenceStore.getInstance(activity).putString("calendarpre", "1");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is the return from app settings. The permissions are checked again because the
        // result code says nothing about them.
        if (requestCode == 0 && hasCalendarPermission()) {
            syncCalendarReminders();
            new HttpRequest(activity, null).execute("https://task-api.example/api/v2/calendar/index", null);
        }
    }

    private void syncCalendarReminders() {
        if (!AppConfig.isLogin) return;
        if (hasCalendarPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                new HttpRequest(activity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> res) {
                        // Each entry is either deleted by title (is_del 1) or inserted. Times
                        // arrive in seconds and are multiplied by 1000. A findEventTime result of
                        // 0 is taken to mean no event has that title yet.
                        List<ArrayMap<String, Object>> list = (List<ArrayMap<String, Object>>) res.get("data");
                        for (int i = 0; i < list.size(); i++) {
                            if (toInt(list.get(i).get("is_del")) == 1) {
                                CalendarUtils.deleteEvent(activity, toStringSafe(list.get(i).get("title")));
                            } else {
                                long existingTime = CalendarUtils.findEventTime(activity, toStringSafe(list.get(i).get("title")));
                                if (existingTime == 0) {
                                    CalendarUtils.insertEvent(activity, toStringSafe(list.get(i).get("title")), toStringSafe(list.get(i).get("description")), Long.parseLong(toStringSafe(list.get(i).get("remindertime"))) * 1000L, Long.parseLong(toStringSafe(list.get(i).get("enddate"))) * 1000L, toInt(list.get(i).get("previousdate")), toInt(list.get(i).get("is_repeat")));
                                } else {
                                    long apiTime = Long.parseLong(toStringSafe(list.get(i).get("remindertime"))) * 1000L;
                                    // Repeating events are shifted 13 days ahead before comparing
                                    if (toInt(list.get(i).get("is_repeat")) == 1) {
                                        existingTime += 1123200000L;
                                    }
                                    // An existing event is added again only when the server time
                                    // is later, with repeating events compared 13 days ahead.
                                    // Example: a repeating event stored at T is re-inserted only
                                    // when remindertime*1000 > T + 1123200000.
                                    if (apiTime > existingTime) {
                                        CalendarUtils.insertEvent(activity, toStringSafe(list.get(i).get("title")), toStringSafe(list.get(i).get("description")), Long.parseLong(toStringSafe(list.get(i).get("remindertime"))) * 1000L, Long.parseLong(toStringSafe(list.get(i).get("enddate"))) * 1000L, toInt(list.get(i).get("previousdate")), toInt(list.get(i).get("is_repeat")));
                                    }
                                }
                            }
                        }
                    }
                }, "GET").execute("https://task-api.example/api/v2/calendar/index", null);
            }
        }
    }

    /**
     * Reuses the trial layout with its own title, button and step text for granting usage access.
     * The button opens the system usage-access list and then closes; the other two buttons just
     * close.
     */
    final void showUsageAccessDialog() {
        if (activity.isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        dialog.setCancelable(false);
        setWindowText(window, R.id.title, "开启系统权限");
        setWindowText(window, R.id.btn, "立即开启");
        setWindowText(window, R.id.open_quanxian, "1、在列表中找到<b>“" + getString(R.string.app_name) + "”</b><br/>2、开启<b>允许查看使用情况</b>访问权限<br/>3、返回本APP完成任务");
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
     * On KitKat and below the check is skipped and access is assumed. Later versions ask
     * AppOpsManager about this app's uid and package, and any mode other than MODE_ALLOWED,
     * MODE_DEFAULT included, counts as not granted.
     */
    final boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        int mode = AppOpsManager.MODE_ALLOWED;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName());
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    private void startTrialTask(int taskType) {
        // currentTaskId must be set before the request, because ShiwanDialogCallback,
        // PackageAddedReceiver and checkTrialCompletion read it to choose between wall-clock and
        // foreground timing.
        currentTaskId = taskType;
        new HttpRequest(activity, new ShiwanDialogCallback(this), "GET").execute("https://task-api.example/api/v3/videodown3/index?id=" + currentTaskId, null);
    }

    private void loadVoiceAd() {
        // Fetches the voice-ad task, including the ticket used later for verification, and hands
        // the response to VoiceAdRequest, which loads and plays the ad.
        new HttpRequest(activity, new VoiceAdRequest(this), "GET").execute("https://task-api.example/api/v2/voice/index", null);
    }

    private void runVideoAdTask(final AlertDialog dialog) {
        // Clears the task 27 state so a ticket or package from an earlier attempt cannot carry
        // over into this ad run.
        adReady = false;
        adTicket = "";
        targetPackage = "";

        RewardVideoManager.getInstance().requestRewardVideo(activity, 25, "", new RewardVideoManager.RewardVideoCallback() {
            @Override
            public void onAdClicked() {
                // Only the first click of an ad run requests a ticket. On success the ad counts as
                // clicked, and an install receiver is registered once to catch the advertised app.
                if (isEmpty(adTicket)) {
                    new HttpRequest(activity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> res) {
                            adTicket = toStringSafe(res.get("ticket"));
                            adReady = true;
                            if (installReceiver == null) {
                                installReceiver = new InstallBroadcastReceiver();
                                IntentFilter filter = new IntentFilter();
                                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                                filter.addDataScheme("package");
                                activity.registerReceiver(installReceiver, filter);
                            }
                        }
                    }, "GET").execute("https://task-api.example/api/v2/videodown2/click?id=27", null);
                }
            }

            @Override
            public void onAdClosed() {
                // Only a clicked ad proceeds. The install receiver is removed before the ticket is
                // submitted. A response without budget_coin means the task is done: targetPackage
                // is cleared and the reward shown. With budget_coin, the trial-reward dialog shows
                // what was earned and what the installed app still holds.
                if (adReady) {
                    adReady = false;
                    if (installReceiver != null) {
                        activity.unregisterReceiver(installReceiver);
                        installReceiver = null;
                    }

                    new HttpRequest(activity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> res) {
                            dialog.dismiss();
                            if (!res.containsKey("budget_coin")) {
                                targetPackage = "";
                                RewardDialog.getInstance().show(activity, 0, toInt(res.get("coin")), 0, toInt(res.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener() {
                                    @Override
                                    public void onClose() {
                                        TaskFragment.this.onResume();
                                    }
                                });
                            } else {
                                showTrialRewardDialog(toInt(res.get("coin")), toInt(res.get("coupon")), toInt(res.get("budget_coin")), toInt(res.get("budget_coupon")), toInt(res.get("time")));
                            }
                        }
                    }).execute("https://task-api.example/api/v2/videodown2/index", "id=27&ticket=" + adTicket);
                    // The body string was built before this line, so clearing adTicket here does
                    // not change the request already in flight.
                    adTicket = "";
                } else {
                    AppUtils.showToast(activity, "请按要求完成任务");
                }
            }
        });
    }

    private void openTrialApp(AlertDialog dialog) {
        try {
            // If the package has no launch intent or the start fails, the catch shows the "don't
            // uninstall" toast, and neither the flag nor the start request is set off.
            startActivity(activity.getPackageManager().getLaunchIntentForPackage(targetPackage));
            // waitingForReturn makes the next onResume call finishVideoTicket. The start request's
            // ticket becomes endTicket, which that call needs; if it has not arrived yet,
            // finishVideoTicket returns without a request.
            waitingForReturn = true;
            new HttpRequest(activity, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> res) {
                    endTicket = toStringSafe(res.get("ticket"));
                    dialog.dismiss();
                }
            }, "GET").execute("https://task-api.example/api/v2/videodown2/start?id=27", null);
        } catch (Exception ex) {
            AppUtils.showToast(activity, "找不到该APP，请勿卸载");
        }
    }

    private void finishVideoTicket() {
        if (isEmpty(endTicket)) return;
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                // Same split as after the ad closed. Without budget_coin the trial is finished and
                // rewarded; with it, the remaining amounts go back to the pending dialog.
                if (!res.containsKey("budget_coin")) {
                    targetPackage = "";
                    RewardDialog.getInstance().show(activity, 0, toInt(res.get("coin")), 0, toInt(res.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener() {
                        @Override
                        public void onClose() {
                            TaskFragment.this.onResume();
                        }
                    });
                } else {
                    showPendingRewardDialog(toInt(res.get("budget_coin")), toInt(res.get("budget_coupon")), toInt(res.get("time")));
                }
            }
        }).execute("https://task-api.example/api/v2/videodown2/end", "id=27&ticket=" + endTicket);
    }

    private void showVideoTrialDialog() {
        // Fetches task 27's reward amounts and shows them. The start button passes this dialog to
        // runVideoAdTask so a successful submission can close it.
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                Window window = dialog.getWindow();
                dialog.show();
                window.setContentView(R.layout.dialog_video_shiwan);
                dialog.setCancelable(false);
                setWindowText(window, R.id.jine, "+" + res.get("coin"));
                setWindowText(window, R.id.tixianquan, "+" + res.get("coupon"));
                window.findViewById(R.id.btn).setOnClickListener(v -> runVideoAdTask(dialog));
                window.findViewById(R.id.channel).setOnClickListener(v -> dialog.dismiss());
                window.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
            }
        }, "GET").execute("https://task-api.example/api/v2/videodown2/index?id=27", null);
    }

    private void showTrialRewardDialog(int coin, int coupon, int budgetCoin, int budgetCoupon, int time) {
        if (activity.isFinishing()) return;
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
        // The app is named from targetPackage, falling back to the generic label when it is empty
        // or gone.
        setWindowText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppLabel(targetPackage) + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");
        window.findViewById(R.id.btn).setOnClickListener(v -> openTrialApp(dialog));
        // Closing does not drop the offer; it moves to the pending-reward dialog with the same
        // budget and play time.
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            showPendingRewardDialog(budgetCoin, budgetCoupon, time);
        });
    }

    private void showPendingRewardDialog(int budgetCoin, int budgetCoupon, int time) {
        if (activity.isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_video_shiwan_two);
        dialog.setCancelable(false);
        // Hides the just-earned amounts so only the outstanding budget and play time remain.
        window.findViewById(R.id.jl_value).setVisibility(View.GONE);
        window.findViewById(R.id.line_tag_img).setVisibility(View.GONE);
        setWindowText(window, R.id.title, "待领奖励");
        setWindowText(window, R.id.jinbi_tag, "金币:" + budgetCoin);
        setWindowText(window, R.id.tixianquan_tag, "提现券:" + budgetCoupon);
        setWindowText(window, R.id.time, "已试玩" + time + "秒");
        setWindowText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppLabel(targetPackage) + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");
        window.findViewById(R.id.btn).setOnClickListener(v -> openTrialApp(dialog));
        // Closing here gives the offer up by clearing targetPackage.
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            targetPackage = "";
        });
    }

    private void checkTrialCompletion() {
        // The flag is consumed first, so a failed request does not repeat on later resumes.
        if (!returnedFromApp) return;
        returnedFromApp = false;
        // Task 31 measures wall-clock time, the others use the app's foreground time
        long elapsed = currentTaskId == 31 ? System.currentTimeMillis() : getForegroundTime(packageName);
        // Subtracting the baseline gives this run's play time in milliseconds. For foreground
        // timing, 120000 at install and 185000 now give 65000.
        elapsed -= installTime;
        // Task 31 restarts installTime on each launch, so sessions are summed: 25000 and then
        // 40000 send 65000 on the second return.
        if (currentTaskId == 31) {
            totalPlayTime = elapsed + totalPlayTime;
            elapsed = totalPlayTime;
        }
        // "t" is the elapsed milliseconds followed by a two-digit random number from 00 to 98 and
        // the user's uuid, so 65000 with 7 becomes "6500007" plus the uuid. A "time" field in the
        // response means play time is still short, and the step dialog shows what remains.
        // Otherwise the dialog closes, the shared state is cleared and the reward is shown.
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                if (res.containsKey("time")) {
                    showTrialStepDialog(toInt(res.get("time")));
                } else {
                    if (shiwanDialog != null) {
                        shiwanDialog.dismiss();
                        shiwanDialog = null;
                    }
                    installTime = 0;
                    ticket = "";
                    packageName = "";
                    RewardDialog.getInstance().show(activity, 0, toInt(res.get("coin")), 0, toInt(res.get("coupon")), "", "完成任务", new RewardDialog.RewardDialogListener() {
                        @Override
                        public void onClose() {
                            TaskFragment.this.onResume();
                        }
                    });
                }
            }
        }).execute("https://task-api.example/api/v3/videodown3/index?id=" + currentTaskId + "&ticket=" + ticket + "&t=" + elapsed + String.format("%02d", new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
    }

    class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            // The data URI has the form "package:<name>", so the part after the colon is the
            // package name.
            String packageName = data.toString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                TaskFragment.packageName = packageName;
                // Stores the baseline at install time, then unregisters itself so only the first
                // install after registration counts.
                installTime = currentTaskId == 31 ? System.currentTimeMillis() : getForegroundTime(TaskFragment.packageName);
                if (packageReceiver != null) {
                    activity.unregisterReceiver(packageReceiver);
                    packageReceiver = null;
                }
            }
        }
    }

    final void showTrialDialog(int taskType, ArrayMap<String, Object> res) {
        try {
            if (activity.isFinishing()) return;
            final AlertDialog shiWanDialog = new AlertDialog.Builder(activity).create();
            Window shiWanWindow = shiWanDialog.getWindow();
            shiWanDialog.show();
            shiWanWindow.setContentView(R.layout.dialog_shiwan);
            shiWanDialog.setCancelable(false);
            setWindowText(shiWanWindow, R.id.jine, "+" + res.get("coin"));
            setWindowText(shiWanWindow, R.id.tixianquan, "+" + res.get("coupon"));
            setWindowText(shiWanWindow, R.id.step_title, "任务要求");
            setWindowText(shiWanWindow, R.id.content, "点击下面按钮观看完整视频，并下载视频里面的APP试玩60秒，如果视频里不是APP则点进去体验60秒。");
            shiWanWindow.findViewById(R.id.start_shiwan).setVisibility(View.VISIBLE);

            shiWanWindow.findViewById(R.id.btn).setOnClickListener(view -> {
                // The ad slot depends on the task: 11 uses 16, 13 uses 20, and every other id uses
                // 11. TaskSubmitCallback gets the dialog and task id to continue once the ad ends.
                RewardVideoManager.getInstance().requestRewardVideo(activity, taskType == 11 ? 16 : (taskType == 13 ? 20 : 11), "", new TaskSubmitCallback(this, shiWanDialog, taskType));
            });
            shiWanWindow.findViewById(R.id.close).setOnClickListener(view -> shiWanDialog.dismiss());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final void showTrialStepDialog(int playTime) {
        PackageManager pm = activity.getPackageManager();
        String appName = "刚才下载的APP";
        try {
            appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The remaining time is 60 − playTime seconds, so 45 played shows 15. Task 30 tells the
        // user to open the app on their own; the other tasks point to the button.
        String stepsHtml = currentTaskId == 30
                ? "1、打开<b>“" + appName + "”</b>并注册<br/>2、完成注册后体验<font color='#f32626'>" + (60 - playTime) + "秒</font>"
                : "1、点击下方按钮打开<b>“" + appName + "”</b><br/>2、完成注册后体验<font color='#f32626'>" + (60 - playTime) + "秒</font>";

        // Only one instance exists: an open dialog just gets the new step text.
        if (shiwanDialog != null) {
            setWindowText(shiwanDialog.getWindow(), R.id.step, stepsHtml);
            return;
        }
        if (activity.isFinishing()) return;

        shiwanDialog = new AlertDialog.Builder(activity).create();
        Window window = shiwanDialog.getWindow();
        shiwanDialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        shiwanDialog.setCancelable(false);
        setWindowText(window, R.id.title, "还差一步◎即可领奖");
        setWindowText(window, R.id.btn, "前往注册并体验");
        setWindowText(window, R.id.channel, "放弃奖励");
        setWindowText(window, R.id.step, stepsHtml);
        window.findViewById(R.id.shiwan_step).setVisibility(View.VISIBLE);

        // returnedFromApp is set before launching so the next resume checks progress, and task 31
        // starts its clock here. If the launch fails, the flag is undone.
        window.findViewById(R.id.btn).setOnClickListener(view -> {
            returnedFromApp = true;
            if (currentTaskId == 31) {
                installTime = System.currentTimeMillis();
            }
            try {
                startActivity(activity.getPackageManager().getLaunchIntentForPackage(packageName));
            } catch (Exception e) {
                returnedFromApp = false;
                AppUtils.showToast(activity, "找不到该APP，请勿卸载");
            }
        });
        // Giving up, by either channel or close, clears the dialog and the shared trial state so
        // the next install starts fresh.
        window.findViewById(R.id.channel).setOnClickListener(view -> {
            shiwanDialog.dismiss();
            shiwanDialog = null;
            installTime = 0;
            ticket = "";
            packageName = "";
        });
        window.findViewById(R.id.channel).setVisibility(View.VISIBLE);
        window.findViewById(R.id.close).setOnClickListener(view -> {
            shiwanDialog.dismiss();
            shiwanDialog = null;
            installTime = 0;
            ticket = "";
            packageName = "";
        });
    }

    final void loadTaskList() {
        // Uses POST when logged in and GET otherwise, and caches the response in
        // AppConfig.taskData for the next onResume.
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                AppConfig.taskData = res;
                showTaskList(res);
            }
        }, AppConfig.isLogin ? "POST" : "GET").execute("https://task-api.example/api/v2/zhuan/index", null);
    }

    /**
     * Aggregates usage over the last month and returns the package's total foreground time in
     * milliseconds, or 0 when it has no entry. The value only matters as a difference between two
     * calls, as with installTime in checkTrialCompletion.
     */
    final long getForegroundTime(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long startTime = calendar.getTimeInMillis();
        Map<String, UsageStats> statsMap = usm.queryAndAggregateUsageStats(startTime, endTime);
        long foregroundTime = 0L;
        for (final String pkgName : statsMap.keySet()) {
            if (pkgName.equals(pkg)) {
                UsageStats usageStats = statsMap.get(pkgName);
                if (usageStats != null) {
                    foregroundTime = usageStats.getTotalTimeInForeground();
                }
            }
        }
        return foregroundTime;
    }

    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            String packageName = data.toString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // Records the task 27 package, reports the download with no callback, and
                // unregisters so later installs are ignored.
                targetPackage = packageName;
                new HttpRequest(activity, null, "GET").execute("https://task-api.example/api/v2/videodown2/down?id=27", null);
                if (installReceiver != null) {
                    activity.unregisterReceiver(installReceiver);
                    installReceiver = null;
                }
            }
        }
    }

    /** Stops the countdowns of the previous list (its rows are gone). */
    private void cancelRowTimers() {
        for (CountDownTimer timer : rowTimers) {
            timer.cancel();
        }
        rowTimers.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the row countdowns and removes any receiver still registered, nulling each so no
        // other path unregisters it again.
        cancelRowTimers();
        if (installReceiver != null) {
            activity.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
        if (packageReceiver != null) {
            activity.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // For task 30 the user is told to open the app on their own, so any pause while the step
        // dialog is up counts as leaving for it, and the next resume checks progress.
        if (shiwanDialog != null && currentTaskId == 30) {
            returnedFromApp = true;
        }
    }
}
