/*
 * Runs the home tab of a coin-reward app: it shows the user's balance, a news feed from the
 * content SDK, and a chain of reward dialogs and timed tasks whose state comes from the backend.
 * Every onResume restarts one chain (user info, registration reward, sign-in, red-envelope rain,
 * video-download task), plus the big coin, bubbles and trial state; AppConfig.dialogShowing keeps
 * the dialog steps from stacking. Opening a news item sets AppConfig.newsLpOpen; a 500 ms watcher
 * then finds the landing-page activity, attaches a draggable progress float and runs a
 * read-progress ring whose completion claims coins. App-trial tasks catch package-added
 * broadcasts, measure time spent in the installed app and report it when the user comes back.
 */
package com.lorvirel.xss.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.mobads.sdk.api.CPUAdRequest;
import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.CpuLpFontSize;
import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.baidu.mobads.sdk.api.NativeCPUManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.util.ConfigHelper;
import com.lorvirel.xss.fview.FloatViewManager;
import com.lorvirel.xss.fview.FloatListener;
import com.lorvirel.xss.fview.FloatingMagnetView;
import com.lorvirel.xss.manager.ScreenUtil;
import com.lorvirel.xss.update.UpdateChecker;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.rolling.RollingTextAdapter;
import com.lorvirel.xss.rolling.VerticalRollingTextView;
import com.lorvirel.xss.view.MainActivity;
import com.lorvirel.xss.view.WxLoginActivity;
import com.lorvirel.xss.view.activity.QianDaoActivity;
import com.lorvirel.xss.view.activity.TiXianActivity;
import com.lorvirel.xss.view.activity.XianJinHongBaoActivity;
import com.lorvirel.xss.view.activity.ZhuanPanActivity;
import com.lorvirel.xss.view.activity.bdnews.AbstractViewHolder;
import com.lorvirel.xss.view.activity.bdnews.OnePicViewHolder;
import com.lorvirel.xss.view.activity.bdnews.RefreshAndLoadMoreView;
import com.lorvirel.xss.view.activity.bdnews.ThreePicsViewHolder;
import com.lorvirel.xss.view.activity.bdnews.VideoViewHolder;
import com.lorvirel.xss.view.custom.CircularProgressView;
import com.lorvirel.xss.view.custom.CustomApplication;
import com.lorvirel.xss.view.dialog.RewardDialog;
import com.wlj.wukong.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * onResume is called by the lifecycle and also directly after most dialogs close, so everything it
 * starts runs many times per session and has to cope with that, for example by cancelling the
 * timers it replaces.
 */
public class HomeSdkFragment extends BaseFragment {
    /**
     * Assigned only in initView and never cleared in this class, so it points to the fragment
     * whose view was created last, even after that fragment is destroyed.
     */
    public static HomeSdkFragment instance;

    /**
     * Returns the static instance as it is, which is null until initView has run once.
     */
    public static HomeSdkFragment getInstance() {
        if (instance != null) {
            return instance;
        }
        return null;
    }

    /**
     * Status of the current news reward as stored by updateProgressUi: 1 greys the coin icon, sets
     * the tomorrow_get label and makes startProgress refuse to run; 2 hides the hb_count badge; -1
     * means no status yet and is restored when the landing page closes. It is static, so every
     * instance shares it.
     */
    private static int rewardStatus = -1;
    /**
     * Channel maps from the channels endpoint, each read for "title" and "channel". It stays null
     * until that request succeeds, so loadCpuAd and loadCpuAdView must not run before then.
     */
    private List<ArrayMap<String, Object>> channels;
    /**
     * Index into channels of the selected category. It also equals the Integer tag of the matching
     * tab in R.id.cates and item in R.id.allcates, which the click handlers use to find both
     * views.
     */
    private int selectedCateIndex = 0;
    /**
     * Set in onPause and cleared in onResume; loadRedRain does not start the automatic rain
     * animation while this is true.
     */
    private boolean paused = false;
    /**
     * Set when the new-user envelope sends a logged-out user to the login screen. If they come
     * back logged in, checkRegReward claims the reward at once instead of showing the envelope
     * again; onResume clears the flag if login did not happen.
     */
    private boolean loginRequested = false;
    /**
     * Animations keyed by the name of the view they run on. onUserInfoLoaded removes the bubble
     * and big-coin entries when the user logs out, and onDestroy cancels whatever is still stored.
     */
    private ArrayMap<String, AnimationSet> animationSets = new ArrayMap<>();
    /**
     * Seconds one full turn of the progress ring takes, taken from the "time" field of news/coin
     * responses and reset to 0 when the landing page closes.
     */
    private int taskSeconds = 0;
    /**
     * Ticket from the last news/coin response; requestNewsCoin sends it back to claim the coins
     * for the finished ring.
     */
    private String newsTicket = "";
    /**
     * True means the ring may not start: either it is already running or no fresh coin state has
     * arrived yet. startProgress sets it when it begins; it is cleared only after a coin response
     * or an error, and set back to true when the landing page closes.
     */
    private boolean progressReady = true;
    /**
     * Makes sure one finished ring animation leads to one coin request. It is set in the ring's
     * onFinish and cleared when that request succeeds or fails.
     */
    private boolean progressFinished = false;
    /**
     * The "type" from the last coin response. 1 means the float shows the coin icon and opens the
     * news-coin dialog; any other value shows the red-envelope icon and opens showZxHongbao.
     */
    private int rewardType = 1;
    /**
     * Coins claimed in the current landing-page session. When newsLimit is positive and this
     * reaches it, startProgress stops and news_tip/noclick cover the float until a new article is
     * opened.
     */
    private int newsReadCount = 0;
    private int newsLimit = 0;
    /**
     * Display strings for the news-coin dialog, refreshed from every coin response and reset to
     * "0" when the landing page closes.
     */
    private String todayCoin = "0";
    private String todayTotal = "0";
    /**
     * Open red-rain tip dialog, or null. startRedRainTimer writes the countdown into its time view
     * on every tick while it is open.
     */
    private AlertDialog tipDialog;
    /**
     * Watcher timer created once by startActivityWatcher and cancelled only in onDestroy. While it
     * exists, any further startActivityWatcher call returns at once.
     */
    private Timer pageTimer;
    /**
     * The landing-page activity found by the watcher. Every reading-progress view is looked up in
     * this activity, not in the fragment, and it is set back to null when the landing page closes.
     */
    private Activity currentActivity;
    /**
     * Number of article jumps made by a logged-in user since the last report; it is sent to
     * news/count when the landing page closes and zeroed once that request succeeds.
     */
    private int pendingNewsCount = 0;
    /**
     * Keeps the watcher from attaching the float twice to the same landing page; it is cleared
     * again in onExitLp.
     */
    private boolean adLaunched = false;
    /**
     * Coin sound prepared once by loadJinbiSound and released in onDestroy; requestNewsCoin starts
     * it only when it is not already playing.
     */
    private MediaPlayer coinPlayer = new MediaPlayer();
    /**
     * The draggable progress float attached to the landing page, its view, and the first-use guide
     * overlay added to the same container by initSuspension.
     */
    private FloatViewManager floatManager;
    private FloatingMagnetView magnetView;
    private View suspensionView;
    /**
     * News-coin dialog while it is open; coin responses write the new totals into it so it stays
     * current.
     */
    private AlertDialog newsCoinDialog;
    /**
     * Countdown to the next red rain; shiwanTimer counts down the trial entry, openTimer counts
     * down inside the rain reward dialog. Each is cancelled before it is replaced and again in
     * onDestroy.
     */
    private CountDownTimer redRainTimer;
    private CountDownTimer shiwanTimer;
    private CountDownTimer openTimer;
    /**
     * Step dialog of the trial task with ids 30 and 31. It is reused, not recreated, when a new
     * remaining time arrives, and onPause treats its presence as the user leaving for the trial
     * app.
     */
    AlertDialog stepDialog;
    /**
     * Listens for the app installed during the task with id 27. It is registered once a click
     * ticket arrives and unregisters itself after the first install, when the ad closes, or in
     * onDestroy.
     */
    private InstallBroadcastReceiver installReceiver;
    /**
     * Catches the app installed for the tasks with ids 30 and 31. It unregisters itself on the
     * first install; the close button of the task dialog and onDestroy also unregister it.
     */
    PackageAddedReceiver packageAddedReceiver;
    /**
     * True once the click request of the install task has returned a ticket; onAdClosed claims the
     * reward only then and shows a toast otherwise.
     */
    private boolean ticketReady = false;
    /**
     * Package name from the last install broadcast of task 27; launchInstalledApp opens it and
     * getAppLabel names it in the dialogs.
     */
    private String installedPackage = "";
    private String installTicket = "";
    /**
     * Set when launchInstalledApp opens the trial app, so the next onResume calls claimVideoEnd
     * exactly once.
     */
    private boolean returnFromApp = false;
    /**
     * Ticket from videodown2/start, sent back to videodown2/end to claim the trial reward.
     */
    private String finishTicket = "";
    /**
     * Ticket sent with each trial-time report for tasks 30 and 31; it is cleared when the task is
     * rewarded or abandoned.
     */
    static String ticket = "";
    /**
     * Package caught by PackageAddedReceiver. Its launch intent opens the trial app and its usage
     * statistics measure time for task 30.
     */
    static String pendingPackage = "";
    /**
     * Start point for measuring trial time. For task 31 it is a wall-clock time in milliseconds,
     * reset at every launch; for other ids it is the app's total foreground time when it was
     * installed.
     */
    static long startTime;
    /**
     * Running total for task 31. Each return adds the latest session, for example 20000 ms and
     * then 15000 ms gives 35000 ms.
     */
    static long accumulatedTime;
    /**
     * Tells onResume to submit the trial time once. It is set when the step dialog launches the
     * app or, for task 30, on any pause with the step dialog open, and cleared as soon as
     * submitVideoTime reads it.
     */
    private static boolean returnFromInstall;
    /**
     * Id of the running usage-measured trial task, 30 or 31; it decides how time is measured and
     * which text and endpoints are used.
     */
    int videoTaskId = 0;

    /**
     * Shows the generic download-trial dialog for task ids other than 27, 30 and 31, filled with
     * the coin and coupon from videodown/index.
     */
    private void showShiwanDialog(int taskId, ArrayMap<String, Object> arrayMap) {
        try {
            // Dialogs are only built while the host activity is alive; showing one on a finishing
            // activity fails.
            if (this.activity.isFinishing()) {
                return;
            }
            // The dialog is shown before setContentView because the window's content can only be
            // replaced after show has created it; this order is repeated in every dialog here.
            AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
            Window window = alertDialog.getWindow();
            alertDialog.show();
            window.setContentView(R.layout.dialog_shiwan);
            alertDialog.setCancelable(false);
            this.setWindowText(window, R.id.jine, "+" + arrayMap.get("coin"));
            this.setWindowText(window, R.id.tixianquan, "+" + arrayMap.get("coupon"));
            this.setWindowText(window, R.id.step_title, "\u4efb\u52a1\u8981\u6c42");
            this.setWindowText(window, R.id.content, "\u70b9\u51fb\u4e0b\u9762\u6309\u94ae\u89c2\u770b\u5b8c\u6574\u89c6\u9891\uff0c\u5e76\u4e0b\u8f7d\u89c6\u9891\u91cc\u9762\u7684APP\u8bd5\u73a960\u79d2\uff0c\u5982\u679c\u89c6\u9891\u91cc\u4e0d\u662fAPP\u5219\u70b9\u8fdb\u53bb\u4f53\u9a8c60\u79d2\u3002");
            window.findViewById(R.id.start_shiwan).setVisibility(View.VISIBLE);
            // Maps the task id to the reward-video ad type: 11 gives 16, 13 gives 20, and any
            // other id keeps 11.
            window.findViewById(R.id.btn).setOnClickListener(view -> {
                int adType = 11;
                if (taskId == 11) {
                    adType = 16;
                } else if (taskId == 13) {
                    adType = 20;
                }
                RewardVideoManager.getInstance().requestRewardVideo(this.activity, adType, "", new VideoRewardTask(this, alertDialog, taskId));
            });
            // Closing gives up the task: it releases the global dialog flag and restarts the
            // onResume chain so the next pending item can show.
            window.findViewById(R.id.close).setOnClickListener(view -> {
                alertDialog.dismiss();
                AppConfig.dialogShowing = false;
                this.onResume();
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Claims the coins for one finished turn of the ring with the current newsTicket. It only runs
     * while a landing-page activity is attached.
     */
    private void requestNewsCoin() {
        Activity activity = this.currentActivity;
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            new HttpRequest(this.currentActivity, new HttpCallback() {

                @Override
                public void onSuccess(ArrayMap<String, Object> arrayMap) {
                    // The response may arrive after the landing page is gone; updating its views
                    // then would act on a finished activity.
                    if (HomeSdkFragment.this.currentActivity != null && !HomeSdkFragment.this.currentActivity.isFinishing()) {
                        // Counts this claim toward newsLimit and reopens progressFinished for the
                        // next turn.
                        ++HomeSdkFragment.this.newsReadCount;
                        HomeSdkFragment.this.progressFinished = false;
                        HomeSdkFragment.this.todayCoin = HomeSdkFragment.this.toStringSafe(arrayMap.get("today_news_coin"));
                        HomeSdkFragment.this.todayTotal = HomeSdkFragment.this.toStringSafe(arrayMap.get("today_news_total"));
                        if (HomeSdkFragment.this.newsCoinDialog != null && HomeSdkFragment.this.newsCoinDialog.isShowing()) {
                            HomeSdkFragment.this.setWindowText(HomeSdkFragment.this.newsCoinDialog.getWindow(), R.id.count, HomeSdkFragment.this.todayTotal);
                            HomeSdkFragment.this.setWindowText(HomeSdkFragment.this.newsCoinDialog.getWindow(), R.id.jiangli, "+" + HomeSdkFragment.this.todayCoin);
                        }
                        // Shows the amount just earned in the bonus view on the landing page, with
                        // a sound and the bonus_in animation.
                        HomeSdkFragment.this.setActivityText(HomeSdkFragment.this.currentActivity, R.id.bonus, "\u91d1\u5e01+" + arrayMap.get("reward"));
                        if (!HomeSdkFragment.this.coinPlayer.isPlaying()) {
                            HomeSdkFragment.this.coinPlayer.start();
                        }
                        HomeSdkFragment.this.playBonusAnim();
                        // After two seconds the bonus label is hidden and the ring is re-armed
                        // from this response. For example, with newsLimit 3 the third claim shows
                        // news_tip and noclick, which block the float until a new article is
                        // opened.
                        new CountDownTimer(2000L, 1000L) {

                            @Override
                            public void onFinish() {
                                if (HomeSdkFragment.this.currentActivity != null && !HomeSdkFragment.this.currentActivity.isFinishing()) {
                                    HomeSdkFragment.this.currentActivity.findViewById(R.id.bonus).setVisibility(View.INVISIBLE);
                                    HomeSdkFragment.this.updateProgressUi(arrayMap);
                                    HomeSdkFragment.this.progressReady = false;
                                    ((CircularProgressView) HomeSdkFragment.this.currentActivity.findViewById(R.id.cpv)).setProgress(0);
                                    // Nothing is blocked when today's reward is done (status 1) or
                                    // when there is no limit (newsLimit 0).
                                    if (HomeSdkFragment.rewardStatus == 1 || HomeSdkFragment.this.newsLimit <= 0 || HomeSdkFragment.this.newsReadCount < HomeSdkFragment.this.newsLimit) return;
                                    HomeSdkFragment.this.currentActivity.findViewById(R.id.news_tip).setVisibility(View.VISIBLE);
                                    HomeSdkFragment.this.currentActivity.findViewById(R.id.noclick).setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onTick(long l) {
                            }
                        }
                                .start();
                    }
                }

                // On failure the ring is re-armed without starting; requestCoinPolling(false)
                // fetches fresh state, and the next jump or scroll starts the ring again.
                @Override
                public void onError() {
                    HomeSdkFragment.this.progressFinished = false;
                    HomeSdkFragment.this.progressReady = false;
                    HomeSdkFragment.this.requestCoinPolling(false);
                }

                @Override
                public void onError(ArrayMap<String, Object> arrayMap, Context context) {
                    super.onError(arrayMap, context);
                    HomeSdkFragment.this.progressFinished = false;
                    HomeSdkFragment.this.progressReady = false;
                    HomeSdkFragment.this.requestCoinPolling(false);
                }
            }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/news/coin?ticket=" + this.newsTicket, null, "10000");
        }
    }

    /**
     * Runs when the view is created: sets the static instance, sizes the status-bar spacer, wires
     * the entry buttons, then loads channels, help state and the coin sound and starts the
     * landing-page watcher.
     */
    @Override
    protected void initView(View view) {
        instance = this;
        this.setStatusBarStyle(true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.getViewById(R.id.topheight).getLayoutParams();
        // The spacer at the top takes the status bar's height so the content starts below it.
        layoutParams.height = this.getStatusBarHeight();
        this.getViewById(R.id.topheight).setLayoutParams(layoutParams);
        // Each entry opens its activity only when logged in; otherwise the login activity opens
        // instead.
        this.getViewById(R.id.qiandao_go).setOnClickListener(view2 -> this.startActivity(AppConfig.isLogin ? QianDaoActivity.class : WxLoginActivity.class));
        this.getViewById(R.id.baiyuan).setOnClickListener(view2 -> this.startActivity(AppConfig.isLogin ? XianJinHongBaoActivity.class : WxLoginActivity.class));
        this.getViewById(R.id.free_phone).setOnClickListener(view2 -> this.startActivity(AppConfig.isLogin ? ZhuanPanActivity.class : WxLoginActivity.class));
        this.getViewById(R.id.tixian_go).setOnClickListener(view2 -> this.startActivity(AppConfig.isLogin ? TiXianActivity.class : WxLoginActivity.class));
        // The "all" button and the panel itself both toggle the category panel, and the arrow icon
        // follows the new visibility.
        this.getViewById(R.id.all).setOnClickListener(view2 -> {
            this.getViewById(R.id.showallcates).setVisibility(this.getViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ((ImageView) this.getViewById(R.id.all)).setImageResource(this.getViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? R.drawable.home_cates_all_close : R.drawable.home_cates_all);
        });
        this.getViewById(R.id.showallcates).setOnClickListener(view2 -> {
            this.getViewById(R.id.showallcates).setVisibility(this.getViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ((ImageView) this.getViewById(R.id.all)).setImageResource(this.getViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? R.drawable.home_cates_all_close : R.drawable.home_cates_all);
        });
        this.loadChannels();
        this.loadHelpState();
        this.loadJinbiSound();
        this.startActivityWatcher();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Draws the header from the user info map. A null map means logged out: the labels are cleared
     * and the red rain, bubbles, big coin and trial entry are hidden with no-op click listeners,
     * so stale handlers cannot fire.
     */
    @Override
    protected void onUserInfoLoaded(ArrayMap<String, Object> arrayMap) {
        try {
            if (arrayMap != null) {
                this.setFragmentText(R.id.money, "\u2248" + AppConfig.userInfo.get("balance") + "\u5143");
                // Points of 1000000 or more are cut to whole ten-thousands with a suffix, for
                // example 2345678 gives 234; smaller values are shown as sent.
                this.setFragmentText(R.id.jinbi, this.toInt(arrayMap.get("point")) >= 1000000 ? this.toInt(arrayMap.get("point")) / 10000 + "\u4e07+" : this.toStringSafe(arrayMap.get("point")));
            } else {
                this.setFragmentText(R.id.money, "");
                this.setFragmentText(R.id.jinbi, "-");

                getViewById(R.id.hongbaoyu).setVisibility(View.INVISIBLE);

                View floatLayout = this.getViewById(R.id.qipao_hongbao_float);
                // Clears any running animation on the bubble before hiding it and drops its entry
                // so onDestroy does not cancel it again.
                if (this.animationSets.containsKey("qipao_hongbao_float")) {
                    floatLayout.setAnimation(null);
                    this.animationSets.remove("qipao_hongbao_float");
                }
                floatLayout.setOnClickListener(view -> {
                });
                floatLayout.setVisibility(View.INVISIBLE);

                View floatLayoutTwo = this.getViewById(R.id.qipao_hongbao_float_two);
                if (this.animationSets.containsKey("qipao_hongbao_float_two")) {
                    floatLayoutTwo.setAnimation(null);
                    this.animationSets.remove("qipao_hongbao_float_two");
                }
                floatLayoutTwo.setOnClickListener(view -> {
                });
                floatLayoutTwo.setVisibility(View.INVISIBLE);

                ImageView imageView = (ImageView) this.getViewById(R.id.max_jinbi);
                if (this.animationSets.containsKey("max_jinbi")) {
                    imageView.setAnimation(null);
                    this.animationSets.remove("max_jinbi");
                }
                imageView.setOnClickListener(view -> {
                });
                imageView.setVisibility(View.INVISIBLE);
                this.getViewById(R.id.shiwan).setOnClickListener(view -> {
                });
                this.getViewById(R.id.shiwan).setVisibility(View.INVISIBLE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Asks whether the big coin is claimable and shows or hides max_jinbi, then loads both
     * bubbles; the three requests run in parallel.
     */
    private void loadBigCoin() {
        new HttpRequest(this.activity, new BigCoinDialogCallback() {

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                ImageView imageView = (LottieAnimationView) HomeSdkFragment.this.getViewById(R.id.max_jinbi);
                // The coin is offered only when status is 1 and interval is 0; in every other case
                // it is hidden and its click does nothing.
                if (HomeSdkFragment.this.toInt(arrayMap.get("status")) == 1 && HomeSdkFragment.this.toInt(arrayMap.get("interval")) == 0) {
                    imageView.setOnClickListener(view -> {
                        // Ignores taps while another dialog chain holds the flag, then takes the
                        // flag before requesting the type-17 reward video.
                        if (AppConfig.dialogShowing) {
                            return;
                        }
                        AppConfig.dialogShowing = true;
                        RewardVideoManager.getInstance().requestRewardVideo(HomeSdkFragment.this.activity, 17, "", new HomeSdkRefreshListener(this));
                    });
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setOnClickListener(view -> {
                    });
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/reward/coin/big", null);
        this.loadBubble(1);
        this.loadBubble(2);
    }

    /**
     * Loads jinbi.wav from the assets into coinPlayer and prepares it once. The try-with-resources
     * closes the file descriptor after prepare, which MediaPlayer allows once setDataSource has
     * returned.
     */
    private void loadJinbiSound() {
        try (AssetFileDescriptor assetFileDescriptor = this.getActivity().getAssets().openFd("jinbi.wav")) {
            this.coinPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            this.coinPlayer.prepare();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Asks whether the sign-in reminder should show. State 1 keeps the dialog flag and opens
     * showSignDialog; any other state releases the flag and goes on to the red rain.
     */
    private void loadSignState() {
        // Takes the flag before the request so no other chain step opens a dialog while the answer
        // is pending; both error paths give it back.
        AppConfig.dialogShowing = true;
        new HttpRequest(this.activity, new HttpCallback() {

            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onError(ArrayMap<String, Object> arrayMap, Context context) {
                super.onError(arrayMap, context);
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                if (HomeSdkFragment.this.toInt(arrayMap.get("state")) == 1) {
                    HomeSdkFragment.this.showSignDialog((List) arrayMap.get("list"));
                } else {
                    AppConfig.dialogShowing = false;
                    HomeSdkFragment.this.loadRedRain();
                }
            }
        }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/reward/sign/state", null);
    }

    /**
     * For logged-in users, fetches which video-download task to offer and sends it to its handler
     * by id. 27, 30 and 31 have their own flows, any other positive id loads details for
     * showShiwanDialog, and 0 or below does nothing.
     */
    private void checkVideoDialog() {
        if (!AppConfig.isLogin) {
            return;
        }
        new HttpRequest(this.activity, new HttpCallback() {

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                int taskId = HomeSdkFragment.this.toInt(arrayMap.get("vdown_id"));
                if (taskId > 0) {
                    if (taskId == 27) {
                        HomeSdkFragment.this.showVideoShiwan();
                    } else if (taskId == 30) {
                        HomeSdkFragment.this.startVideoTask(30);
                    } else if (taskId == 31) {
                        HomeSdkFragment.this.startVideoTask(31);
                    } else {
                        // Takes the dialog flag before loading the task details; if they fail, the
                        // flag is released and the chain restarts from onResume.
                        AppConfig.dialogShowing = true;
                        new HttpRequest(HomeSdkFragment.this.activity, new HttpCallback() {

                            @Override
                            public void onError() {
                                AppConfig.dialogShowing = false;
                                HomeSdkFragment.this.onResume();
                            }

                            @Override
                            public void onError(ArrayMap<String, Object> errorMap, Context context) {
                                super.onError(errorMap, context);
                                AppConfig.dialogShowing = false;
                                HomeSdkFragment.this.onResume();
                            }

                            @Override
                            public void onSuccess(ArrayMap<String, Object> taskMap) {
                                HomeSdkFragment.this.showShiwanDialog(taskId, taskMap);
                            }
                        }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/videodown/index?id=" + taskId, null);
                    }
                }
            }
        }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v3/videodown/dialog", null);
    }

    /**
     * Loads the coin and coupon of task 27 and shows its dialog; the button starts the install
     * flow and both other buttons give up and restart the chain.
     */
    private void showVideoShiwan() {
        AppConfig.dialogShowing = true;
        new HttpRequest(this.activity, new HttpCallback() {

            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
                HomeSdkFragment.this.onResume();
            }

            @Override
            public void onError(ArrayMap<String, Object> arrayMap, Context context) {
                super.onError(arrayMap, context);
                AppConfig.dialogShowing = false;
                HomeSdkFragment.this.onResume();
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                AlertDialog alertDialog = new AlertDialog.Builder(HomeSdkFragment.this.activity).create();
                Window window = alertDialog.getWindow();
                alertDialog.show();
                window.setContentView(R.layout.dialog_video_shiwan);
                alertDialog.setCancelable(false);
                HomeSdkFragment.this.setWindowText(window, R.id.jine, "+" + arrayMap.get("coin"));
                HomeSdkFragment.this.setWindowText(window, R.id.tixianquan, "+" + arrayMap.get("coupon"));
                window.findViewById(R.id.btn).setOnClickListener(view -> HomeSdkFragment.this.startInstallTask(alertDialog));
                window.findViewById(R.id.channel).setOnClickListener(view -> {
                    alertDialog.dismiss();
                    AppConfig.dialogShowing = false;
                    HomeSdkFragment.this.onResume();
                });
                window.findViewById(R.id.close).setOnClickListener(view -> {
                    alertDialog.dismiss();
                    AppConfig.dialogShowing = false;
                    HomeSdkFragment.this.onResume();
                });
            }
        }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/videodown2/index?id=27", null);
    }

    /**
     * Runs task 27: the user watches a type-25 reward video, opens its ad to get a ticket and
     * install the app, and the reward is claimed when the video closes. The install ticket, flag
     * and package are reset first so nothing from an earlier try is reused.
     */
    private void startInstallTask(AlertDialog alertDialog) {
        this.ticketReady = false;
        this.installTicket = "";
        this.installedPackage = "";
        RewardVideoManager.getInstance().requestRewardVideo(this.activity, 25, "", new RewardVideoManager.RewardVideoCallback() {

            @Override
            public void onAdClicked() {
                // Only the first ad click of a run fetches a ticket. The install receiver is
                // registered after the ticket arrives and only if none is registered yet, so
                // repeated clicks never register two.
                if (AppUtils.isEmpty(HomeSdkFragment.this.installTicket)) {
                    new HttpRequest(HomeSdkFragment.this.activity, new HttpCallback() {

                        @Override
                        public void onSuccess(ArrayMap<String, Object> arrayMap) {
                            HomeSdkFragment.this.installTicket = HomeSdkFragment.this.toStringSafe(arrayMap.get("ticket"));
                            HomeSdkFragment.this.ticketReady = true;
                            if (HomeSdkFragment.this.installReceiver == null) {
                                HomeSdkFragment.this.installReceiver = new InstallBroadcastReceiver();
                                IntentFilter filter = new IntentFilter();
                                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                                filter.addDataScheme("package");
                                HomeSdkFragment.this.activity.registerReceiver(HomeSdkFragment.this.installReceiver, filter);
                            }
                        }
                    }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/videodown2/click?id=27", null);
                }
            }

            @Override
            public void onAdClosed() {
                // The reward is claimed only if a ticket was fetched during this run. Otherwise a
                // toast tells the user to finish the task and the dialog stays open.
                if (HomeSdkFragment.this.ticketReady) {
                    HomeSdkFragment.this.ticketReady = false;
                    if (HomeSdkFragment.this.installReceiver != null) {
                        HomeSdkFragment.this.activity.unregisterReceiver(HomeSdkFragment.this.installReceiver);
                        HomeSdkFragment.this.installReceiver = null;
                    }
                    new HttpRequest(HomeSdkFragment.this.activity, new HttpCallback() {

                        @Override
                        public void onSuccess(ArrayMap<String, Object> arrayMap) {
                            alertDialog.dismiss();
                            // A response without budget_coin is a finished reward. One with
                            // budget_coin means the trial is not long enough yet, and
                            // showVideoShiwanTwo offers to open the installed app for more time.
                            if (!arrayMap.containsKey("budget_coin")) {
                                HomeSdkFragment.this.installedPackage = "";
                                RewardDialog.getInstance().show(HomeSdkFragment.this.activity, 0, HomeSdkFragment.this.toInt(arrayMap.get("coin")), 0.0f, HomeSdkFragment.this.toInt(arrayMap.get("coupon")), "", "\u5b8c\u6210\u4efb\u52a1", new RewardDialog.RewardDialogListener() {

                                    @Override
                                    public void onClose() {
                                        HomeSdkFragment.this.onResume();
                                    }
                                });
                            } else {
                                HomeSdkFragment.this.showVideoShiwanTwo(HomeSdkFragment.this.toInt(arrayMap.get("coin")), HomeSdkFragment.this.toInt(arrayMap.get("coupon")), HomeSdkFragment.this.toInt(arrayMap.get("budget_coin")), HomeSdkFragment.this.toInt(arrayMap.get("budget_coupon")), HomeSdkFragment.this.toInt(arrayMap.get("time")));
                            }
                        }
                    }).execute("https://wkck240607.yichengwangluo.net/api/v2/videodown2/index", "id=27&ticket=" + HomeSdkFragment.this.installTicket);
                    // The ticket is cleared right after the claim request is built; the request
                    // body already holds its value, so a later click fetches a new one.
                    HomeSdkFragment.this.installTicket = "";
                } else {
                    AppUtils.showToast(HomeSdkFragment.this.activity, "\u8bf7\u6309\u8981\u6c42\u5b8c\u6210\u4efb\u52a1");
                }
            }
        });
        // Sends a separate GET for task 27 with no callback at the moment the video is requested;
        // its response is not used here.
        new HttpRequest(this.activity, null, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/videodown2/index?id=27", null);
    }

    /**
     * Shows or updates the step dialog of tasks 30 and 31 with the seconds still needed, 60 minus
     * playedSeconds; for example a reported 25 gives 35. If the app's label cannot be found, a
     * generic label is kept.
     */
    final void showInstallCountdown(final int playedSeconds) {
        String appLabel = "\u521a\u624d\u4e0b\u8f7d\u7684APP";
        try {
            PackageManager packageManager = this.activity.getPackageManager();
            appLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(HomeSdkFragment.pendingPackage, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String stepText = this.videoTaskId == 30
                ? "1\u3001\u6253\u5f00<b>\u201c" + appLabel + "\u201d</b>\u5e76\u6ce8\u518c<br/>2\u3001\u5b8c\u6210\u6ce8\u518c\u540e\u4f53\u9a8c<font color='#f32626'>" + (60 - playedSeconds) + "\u79d2</font>"
                : "1\u3001\u70b9\u51fb\u4e0b\u65b9\u6309\u94ae\u6253\u5f00<b>\u201c" + appLabel + "\u201d</b><br/>2\u3001\u5b8c\u6210\u6ce8\u518c\u540e\u4f53\u9a8c<font color='#f32626'>" + (60 - playedSeconds) + "\u79d2</font>";
        // When the step dialog is already open only its step text is replaced, so repeated reports
        // do not stack dialogs.
        if (this.stepDialog != null) {
            this.setWindowText(this.stepDialog.getWindow(), R.id.step, stepText);
            return;
        }
        if (this.activity.isFinishing()) {
            return;
        }
        this.stepDialog = new AlertDialog.Builder(this.activity).create();
        Window window = this.stepDialog.getWindow();
        this.stepDialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        this.stepDialog.setCancelable(false);
        this.setWindowText(window, R.id.title, "\u8fd8\u5dee\u4e00\u6b65\u25ce\u5373\u53ef\u9886\u5956");
        this.setWindowText(window, R.id.btn, "\u524d\u5f80\u6ce8\u518c\u5e76\u4f53\u9a8c");
        this.setWindowText(window, R.id.channel, "\u653e\u5f03\u5956\u52b1");
        this.setWindowText(window, R.id.step, stepText);
        window.findViewById(R.id.shiwan_step).setVisibility(View.VISIBLE);
        // Marks that the next resume must submit time. Task 31 measures from this launch, so
        // startTime is reset here; if the app cannot be launched the mark is cleared and a toast
        // is shown.
        window.findViewById(R.id.btn).setOnClickListener(view -> {
            HomeSdkFragment.returnFromInstall = true;
            if (this.videoTaskId == 31) {
                startTime = System.currentTimeMillis();
            }
            try {
                this.startActivity(this.activity.getPackageManager().getLaunchIntentForPackage(HomeSdkFragment.pendingPackage));
            } catch (Exception exception) {
                HomeSdkFragment.returnFromInstall = false;
                AppUtils.showToast(this.activity, "\u627e\u4e0d\u5230\u8be5APP\uff0c\u8bf7\u52ff\u5378\u8f7d");
            }
        });
        // Both buttons abandon the task: the dialog and all static trial state are cleared so no
        // stale time is submitted later.
        window.findViewById(R.id.channel).setOnClickListener(view -> {
            this.stepDialog.dismiss();
            this.stepDialog = null;
            HomeSdkFragment.startTime = 0L;
            HomeSdkFragment.ticket = "";
            HomeSdkFragment.pendingPackage = "";
            AppConfig.dialogShowing = false;
            this.onResume();
        });
        window.findViewById(R.id.channel).setVisibility(View.VISIBLE);
        window.findViewById(R.id.close).setOnClickListener(view -> {
            this.stepDialog.dismiss();
            this.stepDialog = null;
            HomeSdkFragment.startTime = 0L;
            HomeSdkFragment.ticket = "";
            HomeSdkFragment.pendingPackage = "";
            AppConfig.dialogShowing = false;
            this.onResume();
        });
    }

    /**
     * Returns the installed app's total foreground time in milliseconds, summed by
     * UsageStatsManager over the last month, or 0 when the package has no entry. It needs usage
     * access, which hasUsageAccess checks.
     */
    final long getForegroundTime(String targetPackage) {
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long beginTime = calendar.getTimeInMillis();
        Map<String, UsageStats> map = ((UsageStatsManager) this.activity.getSystemService(Context.USAGE_STATS_SERVICE)).queryAndAggregateUsageStats(beginTime, endTime);
        long foreground = 0L;
        // The aggregated map is keyed by package name; only the matching entry is read.
        for (String packageName : map.keySet()) {
            if (packageName.equals(targetPackage)) {
                UsageStats usageStats = map.get(packageName);
                if (usageStats != null) {
                    foreground = usageStats.getTotalTimeInForeground();
                }
            }
        }
        return foreground;
    }

    /**
     * Checks the usage-stats app-op for this app. On KitKat and older the check is skipped and
     * access counts as granted.
     */
    final boolean hasUsageAccess() {
        AppOpsManager appOpsManager = (AppOpsManager) this.activity.getSystemService(Context.APP_OPS_SERVICE);
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
                ? appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), this.activity.getPackageName())
                : AppOpsManager.MODE_ALLOWED) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Explains how to grant usage access and opens the system usage-access settings; the task
     * itself does not continue from here, so the user has to tap the task button again.
     */
    final void showUsagePermissionDialog() {
        if (this.activity.isFinishing()) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
        Window window = alertDialog.getWindow();
        alertDialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        alertDialog.setCancelable(false);
        this.setWindowText(window, R.id.title, "\u5f00\u542f\u7cfb\u7edf\u6743\u9650");
        this.setWindowText(window, R.id.btn, "\u7acb\u5373\u5f00\u542f");
        this.setWindowText(window, R.id.open_quanxian, "1\u3001\u5728\u5217\u8868\u4e2d\u627e\u5230<b>\u201c" + this.getString(R.string.app_name) + "\u201d</b><br/>2\u3001\u5f00\u542f<b>\u5141\u8bb8\u67e5\u770b\u4f7f\u7528\u60c5\u51b5</b>\u8bbf\u95ee\u6743\u9650<br/>3\u3001\u8fd4\u56de\u672cAPP\u5b8c\u6210\u4efb\u52a1");
        window.findViewById(R.id.open_quanxian).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn).setOnClickListener(view -> {
            this.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            alertDialog.dismiss();
        });
        window.findViewById(R.id.channel).setOnClickListener(view -> alertDialog.dismiss());
        window.findViewById(R.id.channel).setVisibility(View.VISIBLE);
        window.findViewById(R.id.close).setOnClickListener(view -> alertDialog.dismiss());
    }

    /**
     * Records 30 or 31 as the running task and loads its dialog through ShiwanLoadCallback,
     * holding the dialog flag until that dialog closes or the request fails.
     */
    private void startVideoTask(int taskId) {
        AppConfig.dialogShowing = true;
        this.videoTaskId = taskId;
        new HttpRequest(this.activity, new ShiwanLoadCallback(this), "GET").execute("https://wkck240607.yichengwangluo.net/api/v3/videodown3/index?id=" + this.videoTaskId, null);
    }

    /**
     * Offers more time in the task-27 app: the first pair is what was earned, the budget pair what
     * is still possible, and time is the seconds tried so far. Closing shows the pending-reward
     * summary instead of dropping the task.
     */
    private void showVideoShiwanTwo(int coin, int coupon, int budgetCoin, int budgetCoupon, int time) {
        if (this.activity.isFinishing()) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
        Window window = alertDialog.getWindow();
        alertDialog.show();
        window.setContentView(R.layout.dialog_video_shiwan_two);
        alertDialog.setCancelable(false);
        this.setWindowText(window, R.id.jinbi, "+" + coin);
        this.setWindowText(window, R.id.tixianquan, "+" + coupon);
        this.setWindowText(window, R.id.jinbi_tag, "\u91d1\u5e01:" + budgetCoin);
        this.setWindowText(window, R.id.tixianquan_tag, "\u63d0\u73b0\u5238:" + budgetCoupon);
        this.setWindowText(window, R.id.time, "\u5df2\u8bd5\u73a9" + time + "\u79d2");
        this.setWindowText(window, R.id.desc, "<b>\u9886\u53d6\u8bf4\u660e\uff1a</b>\u70b9\u51fb\u4e0b\u65b9\u6309\u94ae\u6253\u5f00\u201c<b><font color='#1B4CCD'>" + this.getAppLabel(this.installedPackage) + "</font></b>\u201d<b>\u8bd5\u73a960\u79d2</b>\u4ee5\u4e0a\uff0c\u5373\u53ef\u83b7\u5f97\u8be5\u5956\u52b1\u3002");
        window.findViewById(R.id.btn).setOnClickListener(view -> this.launchInstalledApp(alertDialog));
        window.findViewById(R.id.close).setOnClickListener(view -> {
            alertDialog.dismiss();
            this.showPendingReward(budgetCoin, budgetCoupon, time);
        });
    }

    /**
     * Summary of the reward still waiting for task 27. Its button opens the app again; closing
     * gives up, forgets the installed package and restarts the chain.
     */
    private void showPendingReward(int coin, int coupon, int time) {
        if (this.activity.isFinishing()) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
        Window window = alertDialog.getWindow();
        alertDialog.show();
        window.setContentView(R.layout.dialog_video_shiwan_two);
        alertDialog.setCancelable(false);
        window.findViewById(R.id.jl_value).setVisibility(View.GONE);
        window.findViewById(R.id.line_tag_img).setVisibility(View.GONE);
        this.setWindowText(window, R.id.title, "\u5f85\u9886\u5956\u52b1");
        this.setWindowText(window, R.id.jinbi_tag, "\u91d1\u5e01:" + coin);
        this.setWindowText(window, R.id.tixianquan_tag, "\u63d0\u73b0\u5238:" + coupon);
        this.setWindowText(window, R.id.time, "\u5df2\u8bd5\u73a9" + time + "\u79d2");
        this.setWindowText(window, R.id.desc, "<b>\u9886\u53d6\u8bf4\u660e\uff1a</b>\u70b9\u51fb\u4e0b\u65b9\u6309\u94ae\u6253\u5f00\u201c<b><font color='#1B4CCD'>" + this.getAppLabel(this.installedPackage) + "</font></b>\u201d<b>\u8bd5\u73a960\u79d2</b>\u4ee5\u4e0a\uff0c\u5373\u53ef\u83b7\u5f97\u8be5\u5956\u52b1\u3002");
        window.findViewById(R.id.btn).setOnClickListener(view -> this.launchInstalledApp(alertDialog));
        window.findViewById(R.id.close).setOnClickListener(view -> {
            alertDialog.dismiss();
            this.installedPackage = "";
            AppConfig.dialogShowing = false;
            this.onResume();
        });
    }

    /**
     * Opens the installed app and marks the return, then fetches the ticket that claimVideoEnd
     * will send when the user comes back. If no launch intent exists, starting the activity throws
     * and a toast is shown.
     */
    private void launchInstalledApp(AlertDialog alertDialog) {
        try {
            this.startActivity(this.activity.getPackageManager().getLaunchIntentForPackage(this.installedPackage));
            this.returnFromApp = true;
            new HttpRequest(this.activity, new HttpCallback() {

                @Override
                public void onSuccess(ArrayMap<String, Object> arrayMap) {
                    HomeSdkFragment.this.finishTicket = HomeSdkFragment.this.toStringSafe(arrayMap.get("ticket"));
                    alertDialog.dismiss();
                }
            }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/videodown2/start?id=27", null);
        } catch (Exception exception) {
            AppUtils.showToast(this.activity, "\u627e\u4e0d\u5230\u8be5APP\uff0c\u8bf7\u52ff\u5378\u8f7d");
        }
    }

    /**
     * Returns the user-visible label of a package, or a generic label if it is not installed.
     */
    public String getAppLabel(String packageName) {
        PackageManager packageManager = this.activity.getPackageManager();
        String label = "\u521a\u624d\u4e0b\u8f7d\u7684APP";
        try {
            label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return label;
    }

    /**
     * Shows the baiyuan entry only when is_show is 1 and removes it from layout otherwise.
     */
    private void loadHelpState() {
        new HttpRequest(this.activity, new HttpCallback() {

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                if (HomeSdkFragment.this.toInt(arrayMap.get("is_show")) == 1) {
                    HomeSdkFragment.this.getViewById(R.id.baiyuan).setVisibility(View.VISIBLE);
                } else {
                    HomeSdkFragment.this.getViewById(R.id.baiyuan).setVisibility(View.GONE);
                }
            }
        }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/help/state", null);
    }

    /**
     * Starts the reward chain of onResume. It does nothing while another chain holds the dialog
     * flag, and takes the flag itself until a dialog or error releases it.
     */
    public void checkRegReward() {
        if (AppConfig.dialogShowing) {
            return;
        }
        AppConfig.dialogShowing = true;
        new HttpRequest(this.activity, new HttpCallback() {

            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onError(ArrayMap<String, Object> arrayMap, Context context) {
                super.onError(arrayMap, context);
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                if (HomeSdkFragment.this.toInt(arrayMap.get("has_reg_reward")) == 1) {
                    // A user who just came back from login through the new-user envelope gets the
                    // reward claimed directly; everyone else sees the envelope.
                    if (HomeSdkFragment.this.loginRequested && AppConfig.isLogin) {
                        HomeSdkFragment.this.claimRegReward();
                    } else {
                        HomeSdkFragment.this.showNewHongbao();
                    }
                } else {
                    // Without a registration reward the chain goes on to the sign-in check.
                    HomeSdkFragment.this.loadSignState();
                }
            }
        }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/reward/reg", null);
    }

    /**
     * Loads the red-rain state for logged-in users when no dialog is open, and either shows the
     * rain or sets the countdown entry.
     */
    final void loadRedRain() {
        if (!AppConfig.isLogin || AppConfig.dialogShowing) {
            return;
        }
        new HttpRequest(this.activity, new HttpCallback() {

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                // Any running countdown is dropped so the new one starts from the server's current
                // remaining time.
                if (HomeSdkFragment.this.redRainTimer != null) {
                    HomeSdkFragment.this.redRainTimer.cancel();
                    HomeSdkFragment.this.redRainTimer = null;
                }
                TextView textView = (TextView) HomeSdkFragment.this.getViewById(R.id.hb_text);
                if (HomeSdkFragment.this.toInt(arrayMap.get("red_e")) == 1) {
                    textView.setText("\u53ef\u9886\u53d6");
                    HomeSdkFragment.this.getViewById(R.id.hongbaoyu).setOnClickListener(view -> {
                    });
                    // The rain plays automatically only while the fragment is visible and no other
                    // dialog or rain is showing; both flags stay set until the rain dialogs
                    // release them.
                    if (!HomeSdkFragment.this.paused && !AppConfig.dialogShowing && !AppConfig.redRainShowing) {
                        AppConfig.redRainShowing = true;
                        AppConfig.dialogShowing = true;
                        Glide.with(HomeSdkFragment.this.activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(Integer.valueOf(R.drawable.hby)).into((ImageView) HomeSdkFragment.this.getViewById(R.id.hby_img));
                        HomeSdkFragment.this.getViewById(R.id.hby).setVisibility(View.VISIBLE);
                        // The rain animation runs for two seconds before the envelope dialog opens
                        // with the ad option, the remaining count and the vdown flag from this
                        // response.
                        new CountDownTimer(2000L, 1000L) {

                            @Override
                            public void onFinish() {
                                HomeSdkFragment.this.getViewById(R.id.hby).setVisibility(View.GONE);
                                HomeSdkFragment.this.showHongbaoDialog(HomeSdkFragment.this.toInt(arrayMap.get("red_e_show_ad")) == 1, "\u4eca\u65e5\u5269" + String.valueOf(arrayMap.get("red_e_count")) + "\u4e2a\u7ea2\u5305", HomeSdkFragment.this.toInt(arrayMap.get("red_e_vdown")));
                            }

                            @Override
                            public void onTick(long l) {
                            }
                        }
                                .start();
                    }
                } else {
                    // When the rain is not ready, a count of 0 or less means none are left today;
                    // otherwise the entry counts down red_e_time seconds and tapping it shows the
                    // server's tip.
                    if (HomeSdkFragment.this.toInt(arrayMap.get("red_e_count")) <= 0) {
                        textView.setText("\u660e\u5929\u518d\u9886");
                        HomeSdkFragment.this.getViewById(R.id.hongbaoyu).setOnClickListener(view -> AppUtils.showToast(HomeSdkFragment.this.activity, "\u660e\u5929\u518d\u9886"));
                    } else {
                        HomeSdkFragment.this.startRedRainTimer(HomeSdkFragment.this.toInt(arrayMap.get("red_e_time")));
                        HomeSdkFragment.this.getViewById(R.id.hongbaoyu).setOnClickListener(view -> HomeSdkFragment.this.showHongbaoYu(HomeSdkFragment.this.toStringSafe(arrayMap.get("red_e_care_tip"))));
                    }
                    // The video-download task is checked only on this branch, so it never competes
                    // with a rain that is about to show.
                    HomeSdkFragment.this.checkVideoDialog();
                }
            }
        }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/reward/rain", null);
    }

    /**
     * Starts the rain countdown unless one is already running. When it ends, the chain restarts
     * from checkRegReward so the now-ready rain is picked up.
     */
    private void startRedRainTimer(int seconds) {
        if (this.redRainTimer == null) {
            CountDownTimer countDownTimer = new CountDownTimer(1000L * seconds, 1000L) {

                @Override
                public void onFinish() {
                    if (HomeSdkFragment.this.redRainTimer != null) {
                        HomeSdkFragment.this.redRainTimer.cancel();
                        HomeSdkFragment.this.redRainTimer = null;
                    }
                    HomeSdkFragment.this.setFragmentText(R.id.hb_text, "");
                    HomeSdkFragment.this.checkRegReward();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // One second is added before formatting, so the first tick of a 10-second
                    // timer passes 10990 instead of 9990. The same value is written into the tip
                    // dialog while it is open.
                    HomeSdkFragment.this.setFragmentText(R.id.hb_text, AppUtils.formatCountdown((int) (millisUntilFinished + 1000)));
                    if (HomeSdkFragment.this.tipDialog != null) {
                        HomeSdkFragment.this.setWindowText(HomeSdkFragment.this.tipDialog.getWindow(), R.id.time, AppUtils.formatCountdown((int) (millisUntilFinished + 1000)));
                    }
                }
            };
            this.redRainTimer = countDownTimer;
            countDownTimer.start();
        }
    }

    /**
     * Updates the trial entry for logged-in users from the state field st: 0 opens the task, 1
     * counts down and reloads the state at zero, 2 greys the icon and only shows a toast, and any
     * other value hides the entry.
     */
    private void loadShiwanState() {
        if (!AppConfig.isLogin) {
            return;
        }
        new HttpRequest(this.activity, new HttpCallback() {

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                int taskId = HomeSdkFragment.this.toInt(arrayMap.get("id"));
                int state = HomeSdkFragment.this.toInt(arrayMap.get("st"));
                RelativeLayout relativeLayout = (RelativeLayout) HomeSdkFragment.this.getViewById(R.id.shiwan);
                HomeSdkFragment.this.setFragmentText(R.id.shiwan_text, arrayMap.get("text"));
                // Any running countdown is cancelled first, because onResume calls this on every
                // resume.
                if (HomeSdkFragment.this.shiwanTimer != null) {
                    HomeSdkFragment.this.shiwanTimer.cancel();
                    HomeSdkFragment.this.shiwanTimer = null;
                }
                ImageView imageView = (ImageView) HomeSdkFragment.this.getViewById(R.id.shiwan_img);
                RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                if (state == 0) {
                    Glide.with(HomeSdkFragment.this.activity).asGif().apply(requestOptions).load(Integer.valueOf(R.drawable.home_shiwan_state)).into(imageView);
                    relativeLayout.setOnClickListener(view -> MainActivity.openTask(taskId));
                    relativeLayout.setVisibility(View.VISIBLE);
                } else if (state == 1) {
                    Glide.with(HomeSdkFragment.this.activity).asGif().apply(requestOptions).load(Integer.valueOf(R.drawable.home_shiwan_state)).into(imageView);
                    int seconds = HomeSdkFragment.this.toInt(arrayMap.get("time"));
                    relativeLayout.setOnClickListener(view -> AppUtils.showToast(HomeSdkFragment.this.activity, "\u5012\u8ba1\u65f6\u7ed3\u675f\u518d\u9886"));
                    relativeLayout.setVisibility(View.VISIBLE);
                    // The countdown lasts the server's seconds; onFinish calls this method again,
                    // so the entry switches state without waiting for a resume.
                    HomeSdkFragment.this.shiwanTimer = new CountDownTimer(1000L * seconds, 1000L) {

                        @Override
                        public void onFinish() {
                            HomeSdkFragment.this.loadShiwanState();
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            HomeSdkFragment.this.setFragmentText(R.id.shiwan_text, AppUtils.formatCountdown((int) (millisUntilFinished + 1000)));
                        }
                    }
                            .start();
                } else if (state == 2) {
                    Glide.with(HomeSdkFragment.this.activity).asGif().apply(requestOptions).load(Integer.valueOf(R.drawable.home_shiwan_state_hui)).into(imageView);
                    relativeLayout.setOnClickListener(view -> AppUtils.showToast(HomeSdkFragment.this.activity, "\u660e\u5929\u518d\u9886"));
                    relativeLayout.setVisibility(View.VISIBLE);
                } else {
                    relativeLayout.setOnClickListener(view -> {
                    });
                    relativeLayout.setVisibility(View.INVISIBLE);
                }
            }
        }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v3/videodown/state", null);
    }

    /**
     * Sets up the native feed used when AppConfig.useCpuSdk is set: list look, adapter and a
     * NativeCPUManager that reports to cpuListener.
     */
    private void initCpuList() {
        this.refreshView = (RefreshAndLoadMoreView) this.getViewById(R.id.baidu_content);
        this.refreshView.setLoadAndRefreshListener(new RefreshAndLoadMoreView.LoadRefreshListener() {

            // Both load-more and pull-to-refresh move on to the next page number; onAdLoaded
            // clears the list when the view reports refreshing.
            @Override
            public void onLoadMore() {
                HomeSdkFragment.this.loadCpuAd(++HomeSdkFragment.this.pageNumber);
            }

            @Override
            public void onRefresh() {
                HomeSdkFragment.this.loadCpuAd(++HomeSdkFragment.this.pageNumber);
            }
        });
        this.listView = this.refreshView.getListView();
        this.listView.setCacheColorHint(Color.WHITE);
        this.listView.setFadingEdgeLength(0);
        this.listView.setVerticalFadingEdgeEnabled(false);
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setCacheColorHint(Color.TRANSPARENT);
        this.listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.tipcolor)));
        this.listView.setDividerHeight(1);
        this.listView.setAdapter(this.adapter);
        this.requestBuilder = new CPUAdRequest.Builder();
        this.cpuManager = new NativeCPUManager(this.activity, "e4a09fbb", this.cpuListener);
    }

    /**
     * Requests one page of the selected channel: 15 items with a 5-second timeout, using a custom
     * user id kept across launches.
     */
    private void loadCpuAd(int page) {
        this.requestBuilder.setDownloadAppConfirmPolicy(1);
        ConfigHelper configHelper = ConfigHelper.getInstance();
        String outerId = configHelper.getString("outerId");
        // The first call creates the id from the first 16 hex digits of a random UUID without
        // dashes and stores it, so later requests reuse the same id.
        if (TextUtils.isEmpty(outerId)) {
            outerId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            configHelper.putString("outerId", outerId);
        }
        this.requestBuilder.setCustomUserId(outerId);
        this.requestBuilder.setLpDarkMode(false);
        this.requestBuilder.setSubChannelId("181306");
        this.cpuManager.setPageSize(15);
        this.cpuManager.setRequestParameter(this.requestBuilder.build());
        this.cpuManager.setRequestTimeoutMillis(5000);
        this.cpuManager.loadAd(page, this.toInt(this.channels.get(this.selectedCateIndex).get("channel")), true);
    }

    /**
     * Shows the web-based content view for a channel when the native feed is off; its callbacks
     * drive the same reading-progress flow as cpuListener. The previous view is removed first.
     */
    private void loadCpuAdView(int channelId) {
        ConfigHelper configHelper = ConfigHelper.getInstance();
        String outerId = configHelper.getString("outerId");
        if (TextUtils.isEmpty(outerId)) {
            outerId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            configHelper.putString("outerId", outerId);
        }
        CPUWebAdRequestParam requestParam = new CPUWebAdRequestParam.Builder().setLpFontSize(CpuLpFontSize.REGULAR).setLpDarkMode(false).setCustomUserId(outerId).build();
        CpuAdView cpuAdView = new CpuAdView(this.activity, "e4a09fbb", channelId, requestParam, new CpuAdView.CpuAdViewInternalStatusListener() {

            // A tap on an ad or an article marks the landing page as open, which lets the watcher
            // attach the float.
            @Override
            public void onAdClick() {
                AppConfig.newsLpOpen = true;
            }

            @Override
            public void loadDataError(String msg) {
            }

            @Override
            public void onAdImpression(String impressionAdNums) {
            }

            @Override
            public void onContentClick() {
                AppConfig.newsLpOpen = true;
            }

            @Override
            public void onContentImpression(String impressionContentNums) {
            }

            // When the landing page closes, all reading state is reset, the ring cleared and the
            // attached activity dropped, so the next page starts fresh. Pending jumps are
            // reported, and the counter is zeroed only after the report succeeds.
            @Override
            public void onExitLp() {
                if (AppConfig.newsLpOpen) {
                    AppConfig.newsLpOpen = false;
                    CustomApplication.setAppFlag(HomeSdkFragment.this.activity, true);
                    HomeSdkFragment.this.taskSeconds = 0;
                    HomeSdkFragment.this.newsTicket = "";
                    HomeSdkFragment.this.progressReady = true;
                    HomeSdkFragment.this.progressFinished = false;
                    HomeSdkFragment.rewardStatus = -1;
                    HomeSdkFragment.this.rewardType = 1;
                    HomeSdkFragment.this.newsReadCount = 0;
                    HomeSdkFragment.this.newsLimit = 0;
                    HomeSdkFragment.this.todayCoin = "0";
                    HomeSdkFragment.this.todayTotal = "0";
                    HomeSdkFragment.this.adLaunched = false;
                    if (HomeSdkFragment.this.currentActivity != null) {
                        ((CircularProgressView) HomeSdkFragment.this.currentActivity.findViewById(R.id.cpv)).reset();
                    }
                    HomeSdkFragment.this.currentActivity = null;
                    if (AppConfig.isLogin && HomeSdkFragment.this.pendingNewsCount > 0) {
                        new HttpRequest(HomeSdkFragment.this.activity, new HttpCallback() {

                            @Override
                            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                                HomeSdkFragment.this.pendingNewsCount = 0;
                            }
                        }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/news/count?v=" + HomeSdkFragment.this.pendingNewsCount, null);
                    }
                }
            }

            @Override
            public void onLpContentStatus(Map<String, Object> map) {
                // A "jump" to a new article clears a reached limit and restarts the ring; a
                // "scroll" only tries to restart it. startProgress applies its own checks in both
                // cases.
                if (HomeSdkFragment.this.toStringSafe(map.get("act")).equals("jump")) {
                    if (HomeSdkFragment.this.currentActivity != null) {
                        if (AppConfig.isLogin) {
                            ++HomeSdkFragment.this.pendingNewsCount;
                        }
                        if (HomeSdkFragment.this.newsLimit > 0 && HomeSdkFragment.this.newsReadCount >= HomeSdkFragment.this.newsLimit) {
                            HomeSdkFragment.this.newsReadCount = 0;
                            HomeSdkFragment.this.currentActivity.findViewById(R.id.news_tip).setVisibility(View.GONE);
                            HomeSdkFragment.this.currentActivity.findViewById(R.id.noclick).setVisibility(View.GONE);
                        }
                        HomeSdkFragment.this.startProgress();
                    }
                } else if (HomeSdkFragment.this.toStringSafe(map.get("act")).equals("scroll")) {
                    HomeSdkFragment.this.startProgress();
                }
            }
        });
        // The data is requested before the view is placed; the view then replaces the template's
        // previous content, centred.
        cpuAdView.requestData();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout) this.getViewById(R.id.baidu_content_template)).removeAllViews();
        ((RelativeLayout) this.getViewById(R.id.baidu_content_template)).addView(cpuAdView, layoutParams);
        this.getViewById(R.id.baidu_content_template).setVisibility(View.VISIBLE);
        AppUtils.hideLoading();
    }

    /**
     * Loads the channel list, opens the first page of the selected channel, and builds both the
     * horizontal tab strip and the four-column category panel.
     */
    private void loadChannels() {
        if (AppConfig.useCpuSdk) {
            this.initCpuList();
        }
        new HttpRequest(this.activity, new HttpCallback() {

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                // The list is taken from "result" when that key exists and from "list" otherwise.
                HomeSdkFragment.this.channels = (List) arrayMap.get(!arrayMap.containsKey("result") ? "list" : "result");
                if (AppConfig.useCpuSdk) {
                    HomeSdkFragment.this.loadCpuAd(HomeSdkFragment.this.pageNumber);
                } else {
                    HomeSdkFragment.this.loadCpuAdView(HomeSdkFragment.this.toInt(HomeSdkFragment.this.channels.get(HomeSdkFragment.this.selectedCateIndex).get("channel")));
                }
                LinearLayout linearLayout = (LinearLayout) HomeSdkFragment.this.getViewById(R.id.cates);
                linearLayout.removeAllViews();
                LinearLayout allCatesLayout = (LinearLayout) HomeSdkFragment.this.getViewById(R.id.allcates);
                allCatesLayout.removeAllViews();
                // Cell width is a quarter of the screen after 60 dp of margins. For example a 1080
                // px screen at density 3 gives (1080 - 180) / 4 = 225 px.
                int itemWidth = (HomeSdkFragment.this.activity.getWindowManager().getDefaultDisplay().getWidth() - AppUtils.dp(HomeSdkFragment.this.activity, 60)) / 4;
                int rowCount = 0;
                for (int i = 0; i < HomeSdkFragment.this.channels.size(); ++i) {
                    View cateView = View.inflate(HomeSdkFragment.this.activity, R.layout.item_news_cate, null);
                    TextView textView = (TextView) cateView.findViewById(R.id.name);
                    textView.setText(HomeSdkFragment.this.toStringSafe(HomeSdkFragment.this.channels.get(i).get("title")));
                    textView.setTypeface(null, i == HomeSdkFragment.this.selectedCateIndex ? Typeface.BOLD : Typeface.NORMAL);
                    textView.setTextColor(Color.parseColor(i == HomeSdkFragment.this.selectedCateIndex ? "#323232" : "#848484"));
                    cateView.findViewById(R.id.tag).setVisibility(i == HomeSdkFragment.this.selectedCateIndex ? View.VISIBLE : View.INVISIBLE);
                    cateView.setTag(Integer.valueOf(i));
                    // A tab click turns the old tab and grid item off and the clicked ones on,
                    // found by their Integer tags, then reloads from page 1. Integer tags match
                    // because findViewWithTag compares with equals.
                    cateView.setOnClickListener(clicked -> {
                        linearLayout.findViewWithTag(HomeSdkFragment.this.selectedCateIndex).findViewById(R.id.tag).setVisibility(View.INVISIBLE);
                        ((TextView) linearLayout.findViewWithTag(HomeSdkFragment.this.selectedCateIndex).findViewById(R.id.name)).setTypeface(null, Typeface.NORMAL);
                        ((TextView) linearLayout.findViewWithTag(HomeSdkFragment.this.selectedCateIndex).findViewById(R.id.name)).setTextColor(Color.parseColor("#848484"));
                        allCatesLayout.findViewWithTag(HomeSdkFragment.this.selectedCateIndex).setBackgroundResource(R.drawable.home_open_cates_item);
                        ((TextView) allCatesLayout.findViewWithTag(HomeSdkFragment.this.selectedCateIndex)).setTextColor(Color.parseColor("#313538"));
                        HomeSdkFragment.this.selectedCateIndex = HomeSdkFragment.this.toInt(clicked.getTag());
                        clicked.findViewById(R.id.tag).setVisibility(View.VISIBLE);
                        ((TextView) clicked.findViewById(R.id.name)).setTypeface(null, Typeface.BOLD);
                        ((TextView) clicked.findViewById(R.id.name)).setTextColor(Color.parseColor("#323232"));
                        allCatesLayout.findViewWithTag(HomeSdkFragment.this.selectedCateIndex).setBackgroundResource(R.drawable.home_open_cates_item_sel);
                        ((TextView) allCatesLayout.findViewWithTag(HomeSdkFragment.this.selectedCateIndex)).setTextColor(Color.parseColor("#ffffff"));
                        HomeSdkFragment.this.pageNumber = 1;
                        if (AppConfig.useCpuSdk) {
                            HomeSdkFragment.this.loadCpuAd(HomeSdkFragment.this.pageNumber);
                        } else {
                            HomeSdkFragment.this.loadCpuAdView(HomeSdkFragment.this.toInt(HomeSdkFragment.this.channels.get(HomeSdkFragment.this.selectedCateIndex).get("channel")));
                        }
                    });
                    linearLayout.addView(cateView);
                    // the expanded category panel shows four entries per row
                    LinearLayout rowLayout;
                    // A new row starts at every multiple of four and is tagged "layout" plus its
                    // row number. For example 6 channels give layout0 with items 0 to 3 and
                    // layout1 with items 4 and 5.
                    if (i % 4 == 0) {
                        rowLayout = new LinearLayout(HomeSdkFragment.this.activity);
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                        rowLayout.setTag("layout" + rowCount);
                        allCatesLayout.addView(rowLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        ++rowCount;
                    } else {
                        rowLayout = (LinearLayout) allCatesLayout.findViewWithTag("layout" + (rowCount - 1));
                    }
                    TextView allCateItem = new TextView(HomeSdkFragment.this.activity);
                    allCateItem.setText(HomeSdkFragment.this.toStringSafe(HomeSdkFragment.this.channels.get(i).get("title")));
                    allCateItem.setTextSize(14.0f);
                    allCateItem.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    allCateItem.setTextColor(Color.parseColor(i == HomeSdkFragment.this.selectedCateIndex ? "#ffffff" : "#313538"));
                    allCateItem.setBackgroundResource(i == HomeSdkFragment.this.selectedCateIndex ? R.drawable.home_open_cates_item_sel : R.drawable.home_open_cates_item);
                    allCateItem.setGravity(Gravity.CENTER);
                    allCateItem.setTag(Integer.valueOf(i));
                    // A grid item scrolls the tab strip until its tab is visible, then clicks that
                    // tab so selection and loading follow one path, and closes the panel.
                    allCateItem.setOnClickListener(clicked -> {
                        View tabView = linearLayout.findViewWithTag(clicked.getTag());
                        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) HomeSdkFragment.this.getViewById(R.id.classtype);
                        // If the tab's right edge is past the visible area, scroll right by the
                        // overflow plus one tab width. For example width 1000, scrollX 0, right
                        // 1200 and tab width 200 give 400.
                        if (horizontalScrollView.getWidth() + horizontalScrollView.getScrollX() < tabView.getRight()) {
                            horizontalScrollView.smoothScrollBy(tabView.getRight() - (horizontalScrollView.getWidth() + horizontalScrollView.getScrollX()) + tabView.getWidth(), 0);
                        }
                        // If the tab starts left of the visible area, scroll left by the gap plus
                        // one tab width. For example scrollX 500, left 300 and width 200 give
                        // -400.
                        if (horizontalScrollView.getScrollX() > tabView.getLeft()) {
                            horizontalScrollView.smoothScrollBy(tabView.getLeft() - horizontalScrollView.getScrollX() - tabView.getWidth(), 0);
                        }
                        linearLayout.findViewWithTag(clicked.getTag()).performClick();
                        HomeSdkFragment.this.getViewById(R.id.showallcates).setVisibility(View.GONE);
                    });
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, AppUtils.dp(HomeSdkFragment.this.activity, 43));
                    layoutParams.leftMargin = AppUtils.dp(HomeSdkFragment.this.activity, 6);
                    layoutParams.rightMargin = AppUtils.dp(HomeSdkFragment.this.activity, 6);
                    layoutParams.topMargin = AppUtils.dp(HomeSdkFragment.this.activity, 6);
                    layoutParams.bottomMargin = AppUtils.dp(HomeSdkFragment.this.activity, 6);
                    rowLayout.addView(allCateItem, layoutParams);
                }
            }
        }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/news/channels/android?catid=2", null);
    }

    /**
     * Shows today's news-coin totals over the landing page. The dialog is kept in newsCoinDialog
     * so coin responses can update it, and it is dropped when either button closes it.
     */
    private void showNewsCoinDialog() {
        try {
            if (this.currentActivity == null) {
                return;
            }
            if (this.currentActivity.isFinishing()) {
                return;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(this.currentActivity).create();
            this.newsCoinDialog = alertDialog;
            Window window = this.newsCoinDialog.getWindow();
            this.newsCoinDialog.show();
            this.newsCoinDialog.setContentView(R.layout.dialog_news_jinbi);
            this.newsCoinDialog.setCancelable(false);
            this.setWindowText(window, R.id.title, "\u770b\u8d44\u8baf\u9886\u91d1\u5e01");
            this.setWindowText(window, R.id.count, this.todayTotal);
            this.setWindowText(window, R.id.jiangli, "+" + this.todayCoin);
            this.setWindowText(window, R.id.message, "1.\u70b9\u51fb\u8fdb\u5165\u4efb\u610f\u8d44\u8baf\u6216\u89c6\u9891\uff0c<font color='#323232'>\u8fdb\u5ea6\u6761\u5373\u53ef\u8f6c\u52a8</font>\uff1b<br/>2.\u5f53\u8fdb\u5ea6\u6761\u8f6c\u6ee1\u4e00\u5708\u65f6\uff0c\u53ef\u81ea\u52a8\u9886\u53d6\u5956\u52b1\uff1b<br/>3.\u5f53\u8fdb\u5ea6\u6761\u505c\u6b62\u8f6c\u52a8\u65f6\uff0c<font color='#323232'>\u5411\u4e0a\u6ed1\u52a8\u9875\u9762\u6216\u6362\u4e00\u7bc7\u53ef\u7ee7\u7eed\u8f6c\u52a8\u3002</font>");
            window.findViewById(R.id.channel).setOnClickListener(view -> {
                if (this.newsCoinDialog != null) {
                    this.newsCoinDialog.dismiss();
                    this.newsCoinDialog = null;
                }
            });
            window.findViewById(R.id.ok).setOnClickListener(view -> {
                if (this.newsCoinDialog != null) {
                    this.newsCoinDialog.dismiss();
                    this.newsCoinDialog = null;
                }
            });
            Animation animation = AnimationUtils.loadAnimation(this.currentActivity, R.anim.rotate);
            animation.setInterpolator(new LinearInterpolator());
            window.findViewById(R.id.guanghuan).startAnimation(animation);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Loads bubble 1 from "bubble" and any other type from "bubble2"; FloatButtonCallback handles
     * the answer.
     */
    final void loadBubble(final int type) {
        new HttpRequest(this.activity, new FloatButtonCallback(this, type), "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/reward/" + (type == 1 ? "bubble" : "bubble2"), null);
    }

    /**
     * Creates the progress float, hidden until the first-use guide is done or polling shows it. It
     * must run before initSuspension, which adds its view to this manager's container.
     */
    public void initFloatView(Activity activity) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            this.floatManager = new FloatViewManager();
            this.floatManager.setLayout(R.layout.pull_zixun_jindu);
            this.floatManager.setSize(AppUtils.dp(this.activity, 48));
            this.floatManager.setDragEnabled(true);
            this.floatManager.setVisible(false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            String savedTop = PreferenceStore.getInstance(activity).getString("news_fview_top");
            // The first time, the float is placed vertically centred and raised by 27 dp, and that
            // value is saved. For example a 2340 px screen at density 3 gives (2340 - 378) / 2 -
            // 81 = 900 px.
            if (AppUtils.isEmpty(savedTop)) {
                layoutParams.topMargin = (ScreenUtil.getScreenHeight(activity) - AppUtils.dp(this.activity, 126)) / 2 - AppUtils.dp(this.activity, 27);
                PreferenceStore.getInstance(activity).putString("news_fview_top", this.toStringSafe(layoutParams.topMargin));
            } else {
                layoutParams.topMargin = this.toInt(savedTop);
            }
            this.floatManager.setLayoutParams(layoutParams);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Adds the first-use guide to the float's container on the landing page and wires the float's
     * clicks and drag. Every tap on the guide tries to start the ring.
     */
    public void initSuspension(Activity activity) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            this.suspensionView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bd_suspension, null, false);
            this.floatManager.getContainer(activity).addView(this.suspensionView);
            LinearLayout linearLayout = (LinearLayout) this.suspensionView.findViewById(R.id.suspension_box);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams.topMargin = (ScreenUtil.getScreenHeight(activity) - AppUtils.dp(activity, 115)) / 2;
            linearLayout.setLayoutParams(layoutParams);
            this.suspensionView.findViewById(R.id.suspension_bg).setOnClickListener(view -> this.startProgress());
            this.suspensionView.findViewById(R.id.suspension_box).setOnClickListener(view -> this.startProgress());
            this.suspensionView.findViewById(R.id.suspension_box_text).setOnClickListener(view -> this.startProgress());
            // Confirming the guide hides it, stores weblook_is_first so requestCoinPolling will
            // not show it again, and shows the float.
            this.suspensionView.findViewById(R.id.suspension_box_know).setOnClickListener(view -> {
                this.startProgress();
                this.suspensionView.findViewById(R.id.suspension_box).setVisibility(View.GONE);
                this.suspensionView.findViewById(R.id.suspension_bg).setVisibility(View.GONE);
                PreferenceStore.getInstance(activity).putString("weblook_is_first", "1");
                this.floatManager.setVisible(true);
            });
            this.floatManager.add();
            this.floatManager.setListener(new FloatListener() {

                @Override
                public void onClick(FloatingMagnetView floatingMagnetView) {
                    // A float tap asks logged-out users to log in; otherwise rewardType picks the
                    // red-envelope dialog or the news-coin dialog.
                    if (!AppConfig.isLogin) {
                        HomeSdkFragment.this.startActivity(WxLoginActivity.class);
                    } else if (HomeSdkFragment.this.rewardType != 1) {
                        HomeSdkFragment.this.showZxHongbao();
                    } else {
                        HomeSdkFragment.this.showNewsCoinDialog();
                    }
                }

                @Override
                public void onMoved(int x, int y) {
                    // The dragged y position is saved as the new top margin for the next
                    // initFloatView.
                    PreferenceStore.getInstance(activity).putString("news_fview_top", HomeSdkFragment.this.toStringSafe(y));
                }
            });
            this.magnetView = this.floatManager.getView();
            // Empty listeners make news_tip and noclick absorb taps, so the float below them
            // cannot be used while the limit is reached.
            this.magnetView.findViewById(R.id.news_tip).setOnClickListener(view -> {
            });
            this.magnetView.findViewById(R.id.noclick).setOnClickListener(view -> {
            });
            this.magnetView.findViewById(R.id.tomorrow_get).setOnClickListener(view -> {
                if (!AppConfig.isLogin) {
                    this.startActivity(WxLoginActivity.class);
                }
            });
            if (!AppConfig.isLogin) {
                ((TextView) this.magnetView.findViewById(R.id.tomorrow_get)).setText("\u767b\u5f55\u9886\u91d1\u5e01");
                this.magnetView.findViewById(R.id.tomorrow_get).setVisibility(View.VISIBLE);
                this.magnetView.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.TRANSPARENT);
                this.magnetView.findViewById(R.id.tomorrow_get).setBackgroundResource(R.drawable.video_news_box);
            }
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(Integer.valueOf(R.drawable.jindu_hongbao_gif)).into((ImageView) this.magnetView.findViewById(R.id.cpv_hongbao));
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(Integer.valueOf(R.drawable.news_tip)).into((ImageView) this.magnetView.findViewById(R.id.news_tip));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public FloatViewManager getFloatManager() {
        return this.floatManager;
    }

    /**
     * Shows the sign-in reminder with each day's note scrolling. Signing in ends the chain;
     * closing goes on to the red rain.
     */
    private void showSignDialog(List<ArrayMap<String, Object>> list) {
        try {
            if (this.activity.isFinishing()) {
                return;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(this.activity, R.style.DimFullDialog).create();
            Window window = alertDialog.getWindow();
            alertDialog.show();
            window.setContentView(R.layout.dialog_qiandao_new);
            alertDialog.setCancelable(false);
            ArrayList<String> notes = new ArrayList<>();
            for (ArrayMap<String, Object> signDay : list) {
                notes.add(String.valueOf(signDay.get("note")));
            }
            VerticalRollingTextView verticalRollingTextView = (VerticalRollingTextView) window.findViewById(R.id.verticalRollingView);
            verticalRollingTextView.setDataSetAdapterQuiet(new RollingTextAdapter(notes) {
                protected String formatText(String string) {
                    return string;
                }

                // formatText's result is ignored; each note is shown unchanged.
                @Override
                protected CharSequence getItemText(Object item) {
                    String string = (String) item;
                    this.formatText(string);
                    return string;
                }
            });
            verticalRollingTextView.startRolling();
            window.findViewById(R.id.go).setOnClickListener(view -> {
                this.startActivity(AppConfig.isLogin ? QianDaoActivity.class : WxLoginActivity.class);
                alertDialog.dismiss();
                AppConfig.dialogShowing = false;
            });
            window.findViewById(R.id.channel).setOnClickListener(view -> {
                alertDialog.dismiss();
                AppConfig.dialogShowing = false;
                this.loadRedRain();
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Claims the big coin after its video and shows the coins; closing the reward restarts the
     * chain, and failures release the dialog flag.
     */
    final void claimBigCoin() {
        new HttpRequest(this.activity, new HttpCallback() {

            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onError(ArrayMap<String, Object> arrayMap, Context context) {
                super.onError(arrayMap, context);
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                RewardDialog.getInstance().show(HomeSdkFragment.this.activity, 0, HomeSdkFragment.this.toInt(arrayMap.get("coin")), 0.0f, 0, "", "", new RewardDialog.RewardDialogListener() {

                    @Override
                    public void onClose() {
                        HomeSdkFragment.this.onResume();
                    }
                });
            }
        }).execute("https://wkck240607.yichengwangluo.net/api/v2/reward/coin/big", null);
    }

    /**
     * Claims bubble 1 or 2 through the same path choice as loadBubble, closes its dialog and shows
     * coin and coupon.
     */
    final void claimBubble(AlertDialog alertDialog, int type) {
        new HttpRequest(this.activity, new HttpCallback() {

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                RewardDialog.getInstance().show(HomeSdkFragment.this.activity, 0, HomeSdkFragment.this.toInt(arrayMap.get("coin")), 0.0f, HomeSdkFragment.this.toInt(arrayMap.get("coupon")), "", "", new RewardDialog.RewardDialogListener() {

                    @Override
                    public void onClose() {
                        HomeSdkFragment.this.onResume();
                    }
                });
            }
        }).execute("https://wkck240607.yichengwangluo.net/api/v2/reward/" + (type == 1 ? "bubble" : "bubble2"), null);
    }

    /**
     * Claims the news red envelope over the landing page. The new status redraws the float,
     * point_tip_first is stored so the first-time hint is not shown again, and closing the reward
     * reopens the landing-page state.
     */
    final void claimRedenv(AlertDialog alertDialog) {
        Activity activity = this.currentActivity;
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            new HttpRequest(this.currentActivity, new HttpCallback() {

                @Override
                public void onSuccess(ArrayMap<String, Object> arrayMap) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    HomeSdkFragment.this.updateProgressUi(arrayMap);
                    RewardDialog.getInstance().show(HomeSdkFragment.this.currentActivity, 0, HomeSdkFragment.this.toInt(arrayMap.get("reward")), 0.0f, HomeSdkFragment.this.toInt(arrayMap.get("coupon")), "", "", new RewardDialog.RewardDialogListener() {

                        @Override
                        public void onClose() {
                            AppConfig.newsLpOpen = true;
                            HomeSdkFragment.this.onResume();
                        }
                    });
                    PreferenceStore.getInstance(HomeSdkFragment.this.currentActivity).putString("point_tip_first", "1");
                }
            }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/news/redenv", null);
        }
    }

    /**
     * Fetches the news-coin state for the attached landing page and prepares the ring. With
     * autoStart the ring begins at once, as when the watcher first attaches.
     */
    public void requestCoinPolling(final boolean autoStart) {
        if (AppConfig.isLogin) {
            Activity activity = this.currentActivity;
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                new HttpRequest(this.currentActivity, new HttpCallback() {

                    @Override
                    public void onSuccess(ArrayMap<String, Object> arrayMap) {
                        if (HomeSdkFragment.this.currentActivity != null && !HomeSdkFragment.this.currentActivity.isFinishing()) {
                            // A missing single_num means no limit, stored as 0.
                            HomeSdkFragment.this.newsLimit = arrayMap.containsKey("single_num") ? HomeSdkFragment.this.toInt(arrayMap.get("single_num")) : 0;
                            HomeSdkFragment.this.todayCoin = HomeSdkFragment.this.toStringSafe(arrayMap.get("today_news_coin"));
                            HomeSdkFragment.this.todayTotal = HomeSdkFragment.this.toStringSafe(arrayMap.get("today_news_total"));
                            if (HomeSdkFragment.this.newsCoinDialog != null && HomeSdkFragment.this.newsCoinDialog.isShowing()) {
                                HomeSdkFragment.this.setWindowText(HomeSdkFragment.this.newsCoinDialog.getWindow(), R.id.count, HomeSdkFragment.this.todayTotal);
                                HomeSdkFragment.this.setWindowText(HomeSdkFragment.this.newsCoinDialog.getWindow(), R.id.jiangli, "+" + HomeSdkFragment.this.todayCoin);
                            }
                            HomeSdkFragment.this.updateProgressUi(arrayMap);
                            // Clearing progressReady here is what allows startProgress to run
                            // again; it stays true from the page's start until this response.
                            HomeSdkFragment.this.progressReady = false;
                            if (HomeSdkFragment.this.currentActivity.findViewById(R.id.cpv) != null) {
                                ((CircularProgressView) HomeSdkFragment.this.currentActivity.findViewById(R.id.cpv)).setProgress(0);
                            }
                            if (HomeSdkFragment.this.suspensionView != null) {
                                HomeSdkFragment.this.setViewText(HomeSdkFragment.this.suspensionView, R.id.suspension_box_text, arrayMap.get("tip"));
                            }
                            // Until the guide has been confirmed, the guide shows and the float
                            // stays hidden; afterwards the float shows directly.
                            if (AppUtils.isEmpty(PreferenceStore.getInstance(HomeSdkFragment.this.currentActivity).getString("weblook_is_first"))) {
                                if (HomeSdkFragment.this.suspensionView != null) {
                                    HomeSdkFragment.this.suspensionView.findViewById(R.id.suspension_box).setVisibility(View.VISIBLE);
                                    HomeSdkFragment.this.suspensionView.findViewById(R.id.suspension_bg).setVisibility(View.VISIBLE);
                                }
                                if (HomeSdkFragment.this.floatManager != null) {
                                    HomeSdkFragment.this.floatManager.setVisible(false);
                                }
                            } else if (HomeSdkFragment.this.floatManager != null) {
                                HomeSdkFragment.this.floatManager.setVisible(true);
                            }
                            if (autoStart) {
                                HomeSdkFragment.this.startProgress();
                            }
                        }
                    }
                }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/news/coin", null);
            }
        }
    }

    /**
     * Applies a coin response to the float on the landing page: the icon follows type, the status
     * decides the finished, badge or counter state, and taskSeconds and newsTicket change only
     * when the response carries them.
     */
    private void updateProgressUi(ArrayMap<String, Object> arrayMap) {
        Activity activity = this.currentActivity;
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            this.rewardType = this.toInt(arrayMap.get("type"));
            if (this.toInt(arrayMap.get("type")) == 1) {
                this.currentActivity.findViewById(R.id.cpv_hongbao).setVisibility(View.GONE);
                this.currentActivity.findViewById(R.id.cpv_jinbi).setVisibility(View.VISIBLE);
                this.currentActivity.findViewById(R.id.point_tip).setVisibility(View.INVISIBLE);
            } else {
                this.currentActivity.findViewById(R.id.cpv_hongbao).setVisibility(View.VISIBLE);
                this.currentActivity.findViewById(R.id.cpv_jinbi).setVisibility(View.GONE);
                // The first-time hint next to the red-envelope icon shows until claimRedenv stores
                // point_tip_first.
                this.currentActivity.findViewById(R.id.point_tip).setVisibility(AppUtils.isEmpty(PreferenceStore.getInstance(this.currentActivity).getString("point_tip_first")) ? View.VISIBLE : View.INVISIBLE);
            }
            rewardStatus = this.toInt(arrayMap.get("status"));
            if (rewardStatus == 1) {
                this.currentActivity.findViewById(R.id.hb_count).setVisibility(View.INVISIBLE);
                ((TextView) this.currentActivity.findViewById(R.id.tomorrow_get)).setText("\u660e\u5929\u518d\u9886");
                this.currentActivity.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.TRANSPARENT);
                this.currentActivity.findViewById(R.id.tomorrow_get).setBackgroundResource(R.drawable.video_news_box);
                ((ImageView) this.currentActivity.findViewById(R.id.cpv_jinbi)).setImageResource(R.drawable.jindu_jinbi_hui);
            } else {
                if (arrayMap.containsKey("time")) {
                    this.taskSeconds = this.toInt(arrayMap.get("time"));
                }
                if (arrayMap.containsKey("ticket")) {
                    this.newsTicket = this.toStringSafe(arrayMap.get("ticket"));
                }
                if (rewardStatus == 2) {
                    this.currentActivity.findViewById(R.id.hb_count).setVisibility(View.INVISIBLE);
                } else {
                    // Shows progress toward the envelope as count/target, for example 2/5.
                    this.setActivityText(this.currentActivity, R.id.hb_target, arrayMap.get("count") + "/" + arrayMap.get("target"));
                    this.currentActivity.findViewById(R.id.hb_count).setVisibility(View.VISIBLE);
                }
                ((TextView) this.currentActivity.findViewById(R.id.tomorrow_get)).setText("");
                this.currentActivity.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.parseColor("#00000000"));
                this.currentActivity.findViewById(R.id.tomorrow_get).setBackgroundResource(0);
                ((ImageView) this.currentActivity.findViewById(R.id.cpv_jinbi)).setImageResource(R.drawable.jindu_jinbi);
            }
        }
    }

    /**
     * Starts one turn of the ring if the user is logged in, no turn is running or blocked, today
     * is not finished, the limit is not reached and the landing page has the ring view.
     */
    private void startProgress() {
        if (!AppConfig.isLogin || this.progressReady || rewardStatus == 1) {
            return;
        }
        if (this.newsLimit > 0 && this.newsReadCount >= this.newsLimit) {
            return;
        }
        Activity activity = this.currentActivity;
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            if (this.currentActivity.findViewById(R.id.cpv) == null) {
                return;
            }
            this.progressReady = true;
            CircularProgressView circularProgressView = (CircularProgressView) this.currentActivity.findViewById(R.id.cpv);
            circularProgressView.setProgress(0);
            // The ring fills to 100 over taskSeconds, for example 30 seconds gives 30000 ms; the
            // first onFinish claims the coins.
            circularProgressView.animateProgress(100, this.taskSeconds * 1000, new CircularProgressView.ProgressFinishListener() {

                @Override
                public void onFinish() {
                    if (!HomeSdkFragment.this.progressFinished) {
                        HomeSdkFragment.this.progressFinished = true;
                        if (!HomeSdkFragment.this.activity.isFinishing()) {
                            HomeSdkFragment.this.requestNewsCoin();
                        }
                    }
                }
            });
        }
    }

    /**
     * Cancels the stored animations, the watcher, the timers and the sound, and unregisters both
     * install receivers. Everything runs in one try block, so an exception stops the remaining
     * steps.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (this.animationSets.size() > 0) {
                for (String key : this.animationSets.keySet()) {
                    AnimationSet animationSet = this.animationSets.get(key);
                    if (animationSet != null) {
                        animationSet.cancel();
                    }
                }
            }
            if (this.pageTimer != null) {
                this.pageTimer.cancel();
                this.pageTimer = null;
            }
            if (this.coinPlayer != null) {
                this.coinPlayer.stop();
                this.coinPlayer.release();
            }
            if (this.redRainTimer != null) {
                this.redRainTimer.cancel();
                this.redRainTimer = null;
            }
            if (this.shiwanTimer != null) {
                this.shiwanTimer.cancel();
                this.shiwanTimer = null;
            }
            if (this.installReceiver != null) {
                this.activity.unregisterReceiver(this.installReceiver);
                this.installReceiver = null;
            }
            if (this.packageAddedReceiver != null) {
                this.activity.unregisterReceiver(this.packageAddedReceiver);
                this.packageAddedReceiver = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Marks the fragment paused for loadRedRain. For task 30 any pause while the step dialog is
     * open counts as time in the trial app, so the next resume submits it.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
        if (this.stepDialog != null && this.videoTaskId == 30) {
            returnFromInstall = true;
        }
    }

    /**
     * Re-runs the home chain on every resume. The order matters: user info first, then the reward
     * chain, then the big coin for logged-in users, the trial entry, and finally the trial
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
        // A pending login that did not happen is dropped, so a later login does not claim
        // automatically.
        if (this.loginRequested && !AppConfig.isLogin) {
            this.loginRequested = false;
        }
        this.onUserInfoLoaded(AppConfig.userInfo);
        this.checkUpdate();
        this.checkRegReward();
        if (AppConfig.isLogin) {
            this.loadBigCoin();
        }
        this.loadShiwanState();
        if (this.returnFromApp) {
            this.returnFromApp = false;
            this.claimVideoEnd();
        }
        this.submitVideoTime();
    }

    /**
     * Reports the trial time of task 30 or 31 once after the user comes back. Task 31 adds this
     * session's wall-clock time to the running total; other tasks take the app's foreground time
     * minus the value at install, for example 47000 - 5000 = 42000 ms.
     */
    private void submitVideoTime() {
        if (!returnFromInstall) {
            return;
        }
        returnFromInstall = false;
        long elapsedTime = (this.videoTaskId == 31 ? System.currentTimeMillis() : this.getForegroundTime(pendingPackage)) - startTime;
        if (this.videoTaskId == 31) {
            elapsedTime += accumulatedTime;
            accumulatedTime = elapsedTime;
        }
        // A "time" field means the trial is too short and the step dialog shows what remains;
        // otherwise the task is done, its state is cleared and the reward shown.
        new HttpRequest(this.activity, new HttpCallback() {

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                if (arrayMap.containsKey("time")) {
                    HomeSdkFragment.this.showInstallCountdown(HomeSdkFragment.this.toInt(arrayMap.get("time")));
                } else {
                    if (HomeSdkFragment.this.stepDialog != null) {
                        HomeSdkFragment.this.stepDialog.dismiss();
                        HomeSdkFragment.this.stepDialog = null;
                    }
                    startTime = 0L;
                    ticket = "";
                    pendingPackage = "";
                    RewardDialog.getInstance().show(HomeSdkFragment.this.activity, 0, HomeSdkFragment.this.toInt(arrayMap.get("coin")), 0.0f, HomeSdkFragment.this.toInt(arrayMap.get("coupon")), "", "\u5b8c\u6210\u4efb\u52a1", new RewardDialog.RewardDialogListener() {

                        @Override
                        public void onClose() {
                            HomeSdkFragment.this.onResume();
                        }
                    });
                }
            }
        }).execute("https://wkck240607.yichengwangluo.net/api/v3/videodown3/index?id=" + this.videoTaskId + "&ticket=" + ticket + "&t=" + elapsedTime + String.format("%02d", new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
    }

    /**
     * Claims task 27 after the user returns from the app. Without a ticket the held dialog flag is
     * only released and the chain restarted.
     */
    final void claimVideoEnd() {
        if (AppUtils.isEmpty(this.finishTicket)) {
            if (AppConfig.dialogShowing) {
                AppConfig.dialogShowing = false;
                this.onResume();
            }
            return;
        }
        new HttpRequest(this.activity, new HttpCallback() {

            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
                HomeSdkFragment.this.onResume();
            }

            @Override
            public void onError(ArrayMap<String, Object> arrayMap, Context context) {
                super.onError(arrayMap, context);
                AppConfig.dialogShowing = false;
                HomeSdkFragment.this.onResume();
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                // As in startInstallTask, budget_coin means more trial time is needed, which leads
                // to the pending-reward summary.
                if (!arrayMap.containsKey("budget_coin")) {
                    HomeSdkFragment.this.installedPackage = "";
                    RewardDialog.getInstance().show(HomeSdkFragment.this.activity, 0, HomeSdkFragment.this.toInt(arrayMap.get("coin")), 0.0f, HomeSdkFragment.this.toInt(arrayMap.get("coupon")), "", "\u5b8c\u6210\u4efb\u52a1", new RewardDialog.RewardDialogListener() {

                        @Override
                        public void onClose() {
                            HomeSdkFragment.this.onResume();
                        }
                    });
                } else {
                    HomeSdkFragment.this.showPendingReward(HomeSdkFragment.this.toInt(arrayMap.get("budget_coin")), HomeSdkFragment.this.toInt(arrayMap.get("budget_coupon")), HomeSdkFragment.this.toInt(arrayMap.get("time")));
                }
            }
        }).execute("https://wkck240607.yichengwangluo.net/api/v2/videodown2/end", "id=27&ticket=" + this.finishTicket);
    }

    /**
     * Opens the rain envelope and hands its result, including the seconds to the next rain, to
     * showRiseReward before closing the envelope dialog.
     */
    final void claimRain(AlertDialog alertDialog) {
        new HttpRequest(this.activity, new HttpCallback() {

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                HomeSdkFragment.this.showRiseReward(HomeSdkFragment.this.toInt(arrayMap.get("coin")), HomeSdkFragment.this.toInt(arrayMap.get("coin_original")), HomeSdkFragment.this.toInt(arrayMap.get("coupon")), HomeSdkFragment.this.toInt(arrayMap.get("red_e_time")));
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        }).execute("https://wkck240607.yichengwangluo.net/api/v2/reward/rain", null);
    }

    /**
     * Adds a bonus to the rain reward when a stored bidding tid exists. The tid is deleted before
     * the request, so it is used once; no bonus or a zero bonus leads to the normal open dialog.
     */
    private void showRiseReward(final int coin, final int originalCoin, final int coupon, final int seconds) {
        if (this.activity.isFinishing()) {
            return;
        }
        String biddingTid = PreferenceStore.getInstance(this.activity).getString("dbiddingtid");
        PreferenceStore.getInstance(this.activity).delete("dbiddingtid");
        if (!AppUtils.isEmpty(biddingTid)) {
            new HttpRequest(this.activity, new HttpCallback() {

                @Override
                public void onSuccess(ArrayMap<String, Object> arrayMap) {
                    int riseCoin = Integer.parseInt(String.valueOf(arrayMap.get("coin")));
                    int riseCoupon = Integer.parseInt(String.valueOf(arrayMap.get("coupon")));
                    if (riseCoin <= 0 && riseCoupon <= 0) {
                        HomeSdkFragment.this.showRewardOpen(coin, originalCoin, coupon, seconds);
                    } else {
                        // The dialog shows the totals, for example 100 base coins plus 50 extra
                        // gives 150, and gets the base values as well. Closing releases both flags
                        // and reloads the rain state.
                        RewardDialog.getInstance().showWithTask(HomeSdkFragment.this.activity, 0, riseCoin + coin, 0.0f, riseCoupon + coupon, "", "", new RewardDialog.RewardDialogListener() {

                            @Override
                            public void onClose() {
                                AppConfig.redRainShowing = false;
                                AppConfig.dialogShowing = false;
                                HomeSdkFragment.this.loadRedRain();
                            }
                        }, true, coin, coupon);
                    }
                }
            }).execute("https://wkck240607.yichengwangluo.net/api/v2/rise/index", "tid=" + biddingTid + "&coin=" + coin + "&coupon=" + coupon);
        } else {
            this.showRewardOpen(coin, originalCoin, coupon, seconds);
        }
    }

    /**
     * Shows the opened rain reward with the next rain's countdown. Closing releases both flags and
     * reloads the rain, which restarts its countdown entry.
     */
    private void showRewardOpen(final int coin, final int originalCoin, final int coupon, final int seconds) {
        try {
            if (this.activity.isFinishing()) {
                return;
            }
            if (this.openTimer != null) {
                this.openTimer.cancel();
                this.openTimer = null;
            }
            final AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
            final Window window = alertDialog.getWindow();
            alertDialog.show();
            window.setContentView(R.layout.dialog_hongbaoyu_open);
            alertDialog.setCancelable(false);
            // The coin row shows when either amount is positive; when they differ the original
            // amount and a note are shown too, for example 120 against 100.
            if (coin > 0 || originalCoin > 0) {
                if (coin != originalCoin) {
                    this.setWindowText(window, R.id.o_jl, "+" + originalCoin);
                    window.findViewById(R.id.o_jl).setVisibility(View.VISIBLE);
                    window.findViewById(R.id.ts_tips).setVisibility(View.VISIBLE);
                }
                this.setWindowText(window, R.id.jl, "+" + coin);
                window.findViewById(R.id.jinbi).setVisibility(View.VISIBLE);
            }
            if (coupon > 0) {
                this.setWindowText(window, R.id.txq, "+" + coupon);
                window.findViewById(R.id.tixianquan).setVisibility(View.VISIBLE);
            }
            window.findViewById(R.id.channel).setOnClickListener(view -> {
                if (this.openTimer != null) {
                    this.openTimer.cancel();
                    this.openTimer = null;
                }
                alertDialog.dismiss();
                AppConfig.redRainShowing = false;
                AppConfig.dialogShowing = false;
                this.loadRedRain();
            });
            // The user info is refreshed in parallel to update the header and the dialog's balance
            // line.
            new UpdateChecker(this.activity, new HttpCallback() {

                @Override
                public void onSuccess(ArrayMap<String, Object> arrayMap) {
                    HomeSdkFragment.this.onUserInfoLoaded(arrayMap);
                    HomeSdkFragment.this.setWindowText(window, R.id.myjinbi, arrayMap.get("point") + "\u2248" + arrayMap.get("balance") + "\u5143");
                }
            }).update();
            this.openTimer = new CountDownTimer(seconds * 1000L, 1000L) {

                @Override
                public void onFinish() {
                    if (HomeSdkFragment.this.openTimer != null) {
                        HomeSdkFragment.this.openTimer.cancel();
                        HomeSdkFragment.this.openTimer = null;
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    HomeSdkFragment.this.setWindowText(window, R.id.time, AppUtils.formatCountdown((int) (millisUntilFinished + 1000)));
                }
            }
                    .start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Claims the registration reward and opens the dialog with the amount and message, then
     * refreshes user info through checkUpdate.
     */
    private void claimRegReward() {
        new HttpRequest(this.activity, new HttpCallback() {

            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onError(ArrayMap<String, Object> arrayMap, Context context) {
                super.onError(arrayMap, context);
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                HomeSdkFragment.this.showHongbaoOpen(HomeSdkFragment.this.toStringSafe(arrayMap.get("coin")), HomeSdkFragment.this.toStringSafe(arrayMap.get("message")));
                HomeSdkFragment.this.checkUpdate();
            }
        }).execute("https://wkck240607.yichengwangluo.net/api/v2/reward/reg", null);
    }

    /**
     * Shows the claimed registration cash. Withdraw ends the chain and opens the withdraw screen;
     * closing keeps the flag and goes on to the sign-in check.
     */
    private void showHongbaoOpen(String coin, String message) {
        try {
            if (this.activity.isFinishing()) {
                return;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
            Window window = alertDialog.getWindow();
            alertDialog.show();
            window.setContentView(R.layout.dialog_hongbao_open);
            alertDialog.setCancelable(false);
            this.setWindowText(window, R.id.jl, coin);
            this.setWindowText(window, R.id.desc, message);
            window.findViewById(R.id.desc).setVisibility(View.VISIBLE);
            this.setWindowText(window, R.id.jl_tag, "\u5143");
            window.findViewById(R.id.go).setOnClickListener(view -> {
                alertDialog.dismiss();
                AppConfig.dialogShowing = false;
                this.startActivity(TiXianActivity.class);
            });
            window.findViewById(R.id.channel).setOnClickListener(view -> {
                alertDialog.dismiss();
                this.loadSignState();
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows the tip for a rain that is not ready yet. It is stored in tipDialog so the countdown
     * appears inside it, and both buttons reload the rain state.
     */
    private void showHongbaoYu(String tip) {
        try {
            if (this.activity.isFinishing()) {
                return;
            }
            AppConfig.dialogShowing = true;
            this.tipDialog = new AlertDialog.Builder(this.activity).create();
            Window window = this.tipDialog.getWindow();
            this.tipDialog.show();
            window.setContentView(R.layout.dialog_hongbaoyu);
            this.tipDialog.setCancelable(false);
            this.setWindowText(window, R.id.tip, tip);
            window.findViewById(R.id.btn).setOnClickListener(view -> {
                AppConfig.dialogShowing = false;
                if (this.tipDialog != null) {
                    this.tipDialog.dismiss();
                    this.tipDialog = null;
                }
                this.loadRedRain();
            });
            window.findViewById(R.id.channel).setOnClickListener(view -> {
                AppConfig.dialogShowing = false;
                if (this.tipDialog != null) {
                    this.tipDialog.dismiss();
                    this.tipDialog = null;
                }
                this.loadRedRain();
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The envelope that opens a rain. With showAd a type-3 reward video is played first and vdown
     * == 1 enables its float option; without it the rain is claimed at once. Closing reports
     * close=1 on the rain path.
     */
    private void showHongbaoDialog(boolean showAd, String desc, final int vdown) {
        try {
            if (this.activity.isFinishing()) {
                return;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
            Window window = alertDialog.getWindow();
            alertDialog.show();
            window.setContentView(R.layout.dialog_hongbao);
            alertDialog.setCancelable(false);
            this.setWindowText(window, R.id.desc, desc);
            window.findViewById(R.id.desc).setVisibility(View.VISIBLE);
            ((ImageView) window.findViewById(R.id.hb_bg)).setImageResource(R.drawable.dialog_hongbao_hby);
            window.findViewById(R.id.open).setOnClickListener(view -> {
                if (showAd) {
                    RewardVideoManager.getInstance().requestRewardVideoWithFloat(this.activity, 3, "", new HomeSdkDismissListener(this, alertDialog), vdown == 1);
                } else {
                    this.claimRain(alertDialog);
                }
            });
            window.findViewById(R.id.channel).setOnClickListener(view -> new HttpRequest(this.activity, new HomeSdkConfigCallback(this, alertDialog)).execute("https://wkck240607.yichengwangluo.net/api/v2/reward/rain", "close=1"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The bubble envelope: opening plays a type-23 video whose listener gets the dialog and the
     * bubble type; closing releases the dialog flag.
     */
    final void showQipaoHongbao(final int type) {
        try {
            if (this.activity.isFinishing()) {
                return;
            }
            AppConfig.dialogShowing = true;
            final AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
            Window window = alertDialog.getWindow();
            alertDialog.show();
            window.setContentView(R.layout.dialog_hongbao);
            alertDialog.setCancelable(false);
            ((ImageView) window.findViewById(R.id.hb_bg)).setImageResource(R.drawable.dialog_hongbao_qipao);
            window.findViewById(R.id.open).setOnClickListener(view -> RewardVideoManager.getInstance().requestRewardVideo(this.activity, 23, "", new HomeSdkRetryListener(this, alertDialog, type)));
            window.findViewById(R.id.channel).setOnClickListener(view -> {
                AppConfig.dialogShowing = false;
                alertDialog.dismiss();
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The red envelope on the landing page. While it is open newsLpOpen is false, so the watcher
     * ignores the page; closing without opening turns it back on.
     */
    private void showZxHongbao() {
        try {
            if (this.currentActivity == null) {
                return;
            }
            if (this.currentActivity.isFinishing()) {
                return;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(this.currentActivity).create();
            Window window = alertDialog.getWindow();
            alertDialog.show();
            window.setContentView(R.layout.dialog_hongbao);
            alertDialog.setCancelable(false);
            AppConfig.newsLpOpen = false;
            ((ImageView) window.findViewById(R.id.hb_bg)).setImageResource(R.drawable.dialog_hongbao_zx);
            window.findViewById(R.id.open).setOnClickListener(view -> {
                CustomApplication.setAppFlag(this.activity, true);
                RewardVideoManager.getInstance().requestRewardVideo(this.currentActivity, 6, "", new DismissCallback(this, alertDialog));
            });
            window.findViewById(R.id.channel).setOnClickListener(view -> {
                alertDialog.dismiss();
                AppConfig.newsLpOpen = true;
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The new-user envelope. Logged-in users claim it at once; logged-out users go to login with
     * loginRequested set and the flag released; closing goes on to the sign-in check.
     */
    private void showNewHongbao() {
        try {
            if (this.activity.isFinishing()) {
                return;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
            Window window = alertDialog.getWindow();
            alertDialog.show();
            window.setContentView(R.layout.dialog_hongbao);
            alertDialog.setCancelable(false);
            ((ImageView) window.findViewById(R.id.hb_bg)).setImageResource(AppConfig.isLogin ? R.drawable.dialog_hongbao_new : R.drawable.dialog_hongbao_new_nologin);
            window.findViewById(R.id.open).setOnClickListener(view -> {
                if (AppConfig.isLogin) {
                    this.claimRegReward();
                    alertDialog.dismiss();
                } else {
                    this.loginRequested = true;
                    this.startActivity(WxLoginActivity.class);
                    alertDialog.dismiss();
                    AppConfig.dialogShowing = false;
                }
            });
            window.findViewById(R.id.channel).setOnClickListener(view -> {
                alertDialog.dismiss();
                this.loadSignState();
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // polls for the SDK's landing page activity and attaches the reading progress float to it
    private void startActivityWatcher() {
        // Only one watcher runs per fragment; later calls return here until onDestroy.
        if (this.pageTimer != null) {
            return;
        }
        this.pageTimer = new Timer();
        this.pageTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Activity activity = CustomApplication.getActivity();
                // Attaches once per landing page: the current activity's class name must contain
                // "AppActivity", nothing may be attached yet, and an item must have been opened.
                // The work is moved to the UI thread because TimerTask runs on its own thread.
                if (activity.getLocalClassName().contains("AppActivity") && !HomeSdkFragment.this.adLaunched && AppConfig.newsLpOpen) {
                    HomeSdkFragment.this.adLaunched = true;
                    HomeSdkFragment.this.currentActivity = activity;
                    activity.runOnUiThread(() -> {
                        HomeSdkFragment.this.initFloatView(activity);
                        HomeSdkFragment.this.getFloatManager().attach(activity);
                        HomeSdkFragment.this.initSuspension(activity);
                        HomeSdkFragment.this.requestCoinPolling(true);
                    });
                }
            }
        }, 500L, 500L);
    }

    /**
     * Replays the bonus_in animation on the landing page's bonus view; clearing the old animation
     * first lets quick claims restart it.
     */
    private void playBonusAnim() {
        Activity activity = this.currentActivity;
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            View view = this.currentActivity.findViewById(R.id.bonus);
            Animation animation = AnimationUtils.loadAnimation(this.currentActivity, R.anim.bonus_in);
            view.clearAnimation();
            view.startAnimation(animation);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** The big-coin state callback; the video callback it starts (HomeSdkRefreshListener) claims through homeSdkFragment. */
    class BigCoinDialogCallback extends HttpCallback {
        final HomeSdkFragment homeSdkFragment = HomeSdkFragment.this;
    }

    /**
     * The callback of /api/v3/videodown3/index for tasks 30 and 31: shows the task dialog; its button
     * starts the task (AdCompleteListener) once usage access is granted (task 31 needs none).
     */
    class ShiwanLoadCallback extends HttpCallback {
        /**
         * The fragment the dialog acts on; its statics and receivers are shared with the rest of
         * the task flow.
         */
        final HomeSdkFragment fragment;

        ShiwanLoadCallback(HomeSdkFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Shows the start dialog of task 30 or 31 with its coin and coupon.
         */
        @Override
        public void onSuccess(ArrayMap<String, Object> arrayMap) {
            if (fragment.activity.isFinishing()) {
                return;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(fragment.activity).create();
            Window window = alertDialog.getWindow();
            alertDialog.show();
            window.setContentView(R.layout.dialog_shiwan);
            alertDialog.setCancelable(false);
            fragment.setWindowText(window, R.id.jine, "+" + arrayMap.get("coin"));
            fragment.setWindowText(window, R.id.tixianquan, "+" + arrayMap.get("coupon"));
            fragment.setWindowText(window, R.id.content, "\u70b9\u51fb\u4e0b\u65b9\u6309\u94ae\u89c2\u770b\u5b8c\u6574\u5e7f\u544a\u89c6\u9891\uff0c\u518d\u4e0b\u8f7d\u89c6\u9891\u5185\u63a8\u8350\u7684APP\u5e76\u6ce8\u518c\u4f53\u9a8c60\u79d2\u4ee5\u4e0a\uff0c\u6700\u540e\u56de\u5230\u672c\u9875\u9886\u53d6\u5956\u52b1\u3002");
            fragment.setWindowText(window, R.id.tip, "<font color='#FC0C0C'>\u6ce8\uff1a</font>\u82e5\u65e0APP\u4e0b\u8f7d\u8bf7\u91cd\u65b0\u5f00\u59cb\u4efb\u52a1");
            window.findViewById(R.id.tip).setVisibility(View.VISIBLE);
            window.findViewById(R.id.start_shiwan).setVisibility(View.VISIBLE);
            window.findViewById(R.id.btn).setOnClickListener(view -> {
                // Task 30 measures time through usage statistics, so it needs usage access before
                // it can start; task 31 measures wall-clock time and starts without it.
                if (fragment.videoTaskId != 31 && !fragment.hasUsageAccess()) {
                    fragment.showUsagePermissionDialog();
                } else {
                    new HttpRequest(fragment.activity, new AdCompleteListener(this, alertDialog), "GET").execute("https://wkck240607.yichengwangluo.net/api/v3/videodown3/start?id=" + fragment.videoTaskId, null);
                }
            });
            // Closing abandons the task: the package receiver is unregistered if still active and
            // all static trial state is cleared before the chain restarts.
            window.findViewById(R.id.close).setOnClickListener(view -> {
                alertDialog.dismiss();
                if (fragment.packageAddedReceiver != null) {
                    fragment.activity.unregisterReceiver(fragment.packageAddedReceiver);
                    fragment.packageAddedReceiver = null;
                }
                HomeSdkFragment.startTime = 0L;
                HomeSdkFragment.ticket = "";
                HomeSdkFragment.pendingPackage = "";
                AppConfig.dialogShowing = false;
                fragment.onResume();
            });
        }

        @Override
        public void onError() {
            AppConfig.dialogShowing = false;
        }

        @Override
        public void onError(ArrayMap<String, Object> arrayMap, Context context) {
            super.onError(arrayMap, context);
            AppConfig.dialogShowing = false;
        }
    }

    class PackageAddedReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form "package:<name>", so the part after the colon is the
            // installed package.
            String packageName = intent.getDataString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                pendingPackage = packageName;
                // Records where timing starts: now for task 31, the app's foreground total so far
                // for the others. The receiver then unregisters so only the first install counts.
                startTime = videoTaskId == 31 ? System.currentTimeMillis() : getForegroundTime(pendingPackage);
                if (packageAddedReceiver != null) {
                    HomeSdkFragment.this.activity.unregisterReceiver(packageAddedReceiver);
                    packageAddedReceiver = null;
                }
            }
        }
    }

    public class InstallBroadcastReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the package name from "package:<name>" in the same way.
            String packageName = intent.getDataString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // Remembers the installed app for task 27, reports the install, and unregisters so
                // later installs are not counted.
                installedPackage = packageName;
                new HttpRequest(HomeSdkFragment.this.activity, null, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/videodown2/down?id=27", null);
                if (installReceiver != null) {
                    HomeSdkFragment.this.activity.unregisterReceiver(installReceiver);
                    installReceiver = null;
                }
            }
        }
    }

    /**
     * Feed adapter over adItems with three view types; each row's holder is stored as the view's
     * tag and reused when the same type comes back.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        LayoutInflater inflater;

        @Override
        public int getCount() {
            return adItems.size();
        }

        @Override
        public IBasicCPUData getItem(int position) {
            return adItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Activity hostActivity = HomeSdkFragment.this.activity;
            // If the activity is finishing, the recycled view is returned unbound.
            if (hostActivity != null && !hostActivity.isFinishing()) {
                if (inflater == null) {
                    inflater = (LayoutInflater) HomeSdkFragment.this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                int viewType = getItemViewType(position);
                IBasicCPUData iBasicCPUData = getItem(position);
                AbstractViewHolder abstractViewHolder;
                if (view == null) {
                    if (viewType == 0) {
                        view = inflater.inflate(R.layout.bd_news_item_threepics, viewGroup, false);
                        abstractViewHolder = new ThreePicsViewHolder(view);
                        view.setTag(abstractViewHolder);
                    } else if (viewType == 1) {
                        view = inflater.inflate(R.layout.bd_news_item_video2, viewGroup, false);
                        abstractViewHolder = new VideoViewHolder(view);
                        view.setTag(abstractViewHolder);
                    } else {
                        // Only types 0, 1 and 2 have layouts; any other type throws.
                        if (viewType != 2) {
                            throw new IllegalStateException("\u6570\u636e\u4e0e\u5e03\u5c40\u4e0d\u5339\u914d");
                        }
                        view = inflater.inflate(R.layout.bd_news_item_onepic, viewGroup, false);
                        abstractViewHolder = new OnePicViewHolder(view);
                        view.setTag(abstractViewHolder);
                    }
                } else if (viewType == 0) {
                    abstractViewHolder = (ThreePicsViewHolder) view.getTag();
                } else if (viewType == 1) {
                    abstractViewHolder = (VideoViewHolder) view.getTag();
                } else {
                    if (viewType != 2) {
                        throw new IllegalStateException("\u6570\u636e\u4e0e\u5e03\u5c40\u4e0d\u5339\u914d");
                    }
                    abstractViewHolder = (OnePicViewHolder) view.getTag();
                }
                abstractViewHolder.bind(iBasicCPUData, position);
                abstractViewHolder.setThumbStyle(-1, AppConfig.thumbStyle);
                // Tapping an item marks the landing page as open for the watcher. The
                // startActivityWatcher call returns at once while the watcher timer from initView
                // still exists.
                abstractViewHolder.setActionListener(new AbstractViewHolder.ItemActionListener() {
                    @Override
                    public void onAction() {
                        AppConfig.newsLpOpen = true;
                        if (currentActivity == null) {
                            startActivityWatcher();
                        }
                    }
                });
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        // Chooses a layout from the item: videos and ads with a video URL are type 1, three or
        // more images in either list are type 0, exactly one image is type 2, anything else is -1.
        @Override
        public int getItemViewType(int position) {
            IBasicCPUData iBasicCPUData = getItem(position);
            String type = iBasicCPUData.getType();
            List<String> imageUrls = iBasicCPUData.getImageUrls();
            List<String> smallImageUrls = iBasicCPUData.getSmallImageUrls();
            if (type.equals("video") || type.equals("ad") && !TextUtils.isEmpty(iBasicCPUData.getVUrl())) {
                return 1;
            }
            if ((smallImageUrls != null && smallImageUrls.size() >= 3) || (imageUrls != null && imageUrls.size() >= 3)) {
                return 0;
            }
            if ((smallImageUrls != null && smallImageUrls.size() == 1) || (imageUrls != null && imageUrls.size() == 1)) {
                return 2;
            }
            return -1;
        }
    };

    /**
     * Loaded feed items in display order; onAdLoaded fills it and a dislike removes one by
     * position.
     */
    private List<IBasicCPUData> adItems = new ArrayList<>();
    private NativeCPUManager cpuManager;
    private RefreshAndLoadMoreView refreshView;
    /**
     * Page requested from NativeCPUManager; a channel change resets it to 1, which makes
     * onAdLoaded replace the list.
     */
    private int pageNumber = 1;
    private ListView listView;
    private CPUAdRequest.Builder requestBuilder;
    /**
     * Native-feed listener: it runs the same reading-progress flow as the web view's listener and
     * fills the list.
     */
    private final NativeCPUManager.CPUAdListener cpuListener = new NativeCPUManager.CPUAdListener() {

        @Override
        public void onLpCustomEventCallBack(HashMap<String, Object> hashMap, NativeCPUManager.DataPostBackListener dataPostBackListener) {
            if (HomeSdkFragment.this.toStringSafe(hashMap.get("act")).equals("jump")) {
                // When no landing page is attached yet, the watcher call returns at once while its
                // timer exists, and the jump is not counted.
                if (HomeSdkFragment.this.currentActivity == null) {
                    HomeSdkFragment.this.startActivityWatcher();
                    return;
                }
                if (AppConfig.isLogin) {
                    ++HomeSdkFragment.this.pendingNewsCount;
                }
                if (HomeSdkFragment.this.newsLimit > 0 && HomeSdkFragment.this.newsReadCount >= HomeSdkFragment.this.newsLimit) {
                    HomeSdkFragment.this.newsReadCount = 0;
                    HomeSdkFragment.this.currentActivity.findViewById(R.id.news_tip).setVisibility(View.GONE);
                    HomeSdkFragment.this.currentActivity.findViewById(R.id.noclick).setVisibility(View.GONE);
                }
                HomeSdkFragment.this.startProgress();
                return;
            }
            if (HomeSdkFragment.this.toStringSafe(hashMap.get("act")).equals("scroll")) {
                HomeSdkFragment.this.startProgress();
            }
        }

        // Same reset as the web view's onExitLp: the reading state is cleared and pending jumps
        // are reported when the landing page closes.
        @Override
        public void onExitLp() {
            if (AppConfig.newsLpOpen) {
                AppConfig.newsLpOpen = false;
                CustomApplication.setAppFlag(HomeSdkFragment.this.activity, true);
                HomeSdkFragment.this.taskSeconds = 0;
                HomeSdkFragment.this.newsTicket = "";
                HomeSdkFragment.this.progressReady = true;
                HomeSdkFragment.this.progressFinished = false;
                HomeSdkFragment.rewardStatus = -1;
                HomeSdkFragment.this.rewardType = 1;
                HomeSdkFragment.this.newsReadCount = 0;
                HomeSdkFragment.this.newsLimit = 0;
                HomeSdkFragment.this.todayCoin = "0";
                HomeSdkFragment.this.todayTotal = "0";
                HomeSdkFragment.this.adLaunched = false;
                if (HomeSdkFragment.this.currentActivity != null) {
                    ((CircularProgressView) HomeSdkFragment.this.currentActivity.findViewById(R.id.cpv)).reset();
                }
                HomeSdkFragment.this.currentActivity = null;
                if (AppConfig.isLogin && HomeSdkFragment.this.pendingNewsCount > 0) {
                    new HttpRequest(HomeSdkFragment.this.activity, new HttpCallback() {

                        @Override
                        public void onSuccess(ArrayMap<String, Object> arrayMap) {
                            HomeSdkFragment.this.pendingNewsCount = 0;
                        }
                    }, "GET").execute("https://wkck240607.yichengwangluo.net/api/v2/news/count?v=" + HomeSdkFragment.this.pendingNewsCount, null);
                }
            }
        }

        // The item at the given position is removed and the list redrawn.
        @Override
        public void onDisLikeAdClick(int position, String reason) {
            HomeSdkFragment.this.adItems.remove(position);
            HomeSdkFragment.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onVideoDownloadSuccess() {
        }

        @Override
        public void onVideoDownloadFailed() {
        }

        @Override
        public void onAdLoaded(List<IBasicCPUData> list) {
            // Page 1 or a refresh replaces the list and scrolls to the top after layout; other
            // pages are appended.
            if (HomeSdkFragment.this.pageNumber == 1 || HomeSdkFragment.this.refreshView.isRefreshing()) {
                HomeSdkFragment.this.adItems.clear();
                HomeSdkFragment.this.listView.post(() -> HomeSdkFragment.this.listView.setSelection(0));
            }
            if (list != null && list.size() > 0) {
                // With hideVideo set, video items are left out of the page.
                if (AppConfig.hideVideo) {
                    for (IBasicCPUData iBasicCPUData : list) {
                        if (iBasicCPUData.getType().equals("video")) {
                            continue;
                        }
                        HomeSdkFragment.this.adItems.add(iBasicCPUData);
                    }
                } else {
                    HomeSdkFragment.this.adItems.addAll(list);
                }
                HomeSdkFragment.this.adapter.notifyDataSetChanged();
            }
            AppUtils.hideLoading();
            HomeSdkFragment.this.refreshView.finishLoading();
            HomeSdkFragment.this.refreshView.setVisibility(View.VISIBLE);
        }

        // On error the loading state is cleared and what is already shown stays unchanged.
        @Override
        public void onAdError(String msg, int code) {
            AppUtils.hideLoading();
            HomeSdkFragment.this.refreshView.finishLoading();
        }
    };

}
