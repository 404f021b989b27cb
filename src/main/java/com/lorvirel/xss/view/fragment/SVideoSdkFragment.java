/*
 * Loads a Baidu content feed into this fragment and, while a feed page is open, overlays a
 * draggable progress widget through which a logged-in user earns coins. A 500 ms timer finds the
 * page's activity (class name containing AppActivity) once content was opened. It then attaches
 * the floating widget and first-time overlay and fetches coin info, which sets the lap time and
 * ticket and starts the circular progress. A finished lap claims a reward, plays a bonus animation
 * and may start the next lap, and feed jump and scroll events resume it. Shared flags such as
 * progressPaused, rewarding, status and hongbaoOpened gate every lap, and leaving the page resets
 * them.
 */
package com.lorvirel.xss.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.CpuChannelListManager;
import com.baidu.mobads.sdk.api.CpuChannelResponse;
import com.baidu.mobads.sdk.api.CpuLpFontSize;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.util.ConfigHelper;
import com.lorvirel.xss.fview.FloatingMagnetView;
import com.lorvirel.xss.fview.FloatViewManager;
import com.lorvirel.xss.fview.FloatListener;
import com.lorvirel.xss.manager.ScreenUtil;
import com.lorvirel.xss.view.MainActivity;
import com.lorvirel.xss.view.WxLoginActivity;
import com.lorvirel.xss.view.custom.CircularProgressView;
import com.lorvirel.xss.view.custom.CustomApplication;
import com.lorvirel.xss.view.dialog.RewardDialog;
import com.wlj.wukong.R;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SVideoSdkFragment extends BaseFragment {

    /**
     * Polls for the landing activity every 500 ms; created once by startActivityWatcher and
     * cancelled only in onDestroy.
     */
    private Timer timer;
    /**
     * Activity the widget is attached to; null until the watcher finds it and again after
     * onExitLp, and every view lookup and request guards on it.
     */
    private Activity landingActivity;
    private View suspensionView;
    private FloatViewManager magnetManager;
    private FloatingMagnetView magnetView;
    /**
     * Set in initView, so it is null before the first view is built.
     */
    public static SVideoSdkFragment instance;
    /**
     * Set only by a load made while logged in, so onResume repeats the channel request once after
     * login.
     */
    private boolean channelListRequested = false;

    /**
     * Seconds one progress lap takes, from the server's time field; for example 30 gives a 30000
     * ms animation in startProgress.
     */
    private int watchTime = 0;
    /**
     * Token from the latest active-status response, appended to the reward request.
     */
    private String ticket = "";
    /**
     * True while a lap runs and before coin info arrives; only coin info, a reward error or a
     * finished reward clears it.
     */
    private boolean progressPaused = true;
    /**
     * Keeps one reward request per lap; cleared on success and in both error callbacks.
     */
    private boolean rewarding = false;
    /**
     * Server status: 1 means done for today and blocks progress, 2 hides the count, other values
     * show count/target; -1 before any response.
     */
    private int status = -1;
    /**
     * 1 selects the coin icon and coin dialog; any other value selects the red envelope ones.
     */
    private int type = 1;
    /**
     * Set when the red envelope's open button is tapped; blocks startProgress until onExitLp
     * clears it.
     */
    boolean hongbaoOpened = false;
    /**
     * Alternates between 0 and 1 so a finished reward starts the next lap automatically only every
     * other time.
     */
    private int progressStep = 0;
    /**
     * Page jumps counted while logged in; sent on exit and zeroed only when that request succeeds,
     * so a failed send carries over to the next one.
     */
    private int jumpCount = 0;
    /**
     * Rewards earned in the current run, compared with singleLimit; a singleLimit of 0 means no
     * limit.
     */
    private int videoCount = 0;
    private int singleLimit = 0;
    private String todayCoin = "0";
    private String todayTotal = "0";
    /**
     * Coin dialog kept in a field so coin info and reward responses can refresh its numbers while
     * it shows.
     */
    private AlertDialog dialog;
    /**
     * Prepared once from the jinbi.wav asset and released in onDestroy.
     */
    private MediaPlayer coinSound = new MediaPlayer();

    /**
     * Stops the watcher from attaching twice to the same landing page.
     */
    private boolean activityAttached = false;

    /**
     * Starts one lap of watchTime seconds and claims the reward when it completes. It does nothing
     * when logged out, paused, done for today, after the red envelope opened, once videoCount
     * reaches a positive singleLimit, or when the landing activity has no cpv view.
     */
    final void startProgress() {
        if (AppConfig.isLogin == false || progressPaused || status == 1 || hongbaoOpened) {
            return;
        }
        if (singleLimit > 0 && videoCount >= singleLimit) {
            return;
        }
        if (landingActivity == null || landingActivity.isFinishing() || landingActivity.findViewById(R.id.cpv) == null) {
            return;
        }
        // Marking paused before animating turns later calls from jump, scroll and overlay taps
        // into no-ops, so a running lap is never restarted midway.
        progressPaused = true;
        CircularProgressView cpv = ((CircularProgressView) landingActivity.findViewById(R.id.cpv));
        cpv.setProgress(0);
        // For example, watchTime 20 animates from 0 to 100 over 20000 ms; watchTime 0 completes at
        // once.
        cpv.animateProgress(100, watchTime * 1000, new CircularProgressView.ProgressFinishListener() {
            @Override
            public void onFinish() {
                // The rewarding flag keeps a repeated onFinish from sending a second claim before
                // the first returns.
                if (rewarding == false) {
                    rewarding = true;
                    // This checks the fragment's host activity, not landingActivity, so
                    // requestCoinReward repeats its own check against landingActivity.
                    if (!activity.isFinishing()) {
                        requestCoinReward();
                    }
                }
            }
        });
    }

    /**
     * Called with the red envelope dialog; on success it dismisses that dialog, applies the
     * response to the widget and shows the reward and coupon amounts.
     */
    final void requestRedEnvelope(AlertDialog dialog) {
        if (landingActivity == null || landingActivity.isFinishing()) {
            return;
        }

        HttpRequest request = new HttpRequest(landingActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                //积分领取
                if (dialog != null) {
                    dialog.dismiss();
                }
                updateStatusViews(data);
                RewardDialog.getInstance().show(landingActivity, 0, toInt(data.get("reward")), 0.0F, toInt(data.get("coupon")), "", "", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onClose() {
                        // showHongbaoDialog cleared contentOpened; setting it again lets the
                        // watcher and onExitLp act on this page once more.
                        AppConfig.contentOpened = true;
                        SVideoSdkFragment.this.onResume();
                    }
                });
                // updateStatusViews checks this key, so point_tip stays invisible for non-coin
                // types from now on.
                PreferenceStore.getInstance(landingActivity).putString("point_tip_first", "1");
            }

        }, "GET");
        request.execute("https://api.example/api/v2/video/redenv", null);
    }

    /**
     * Builds a content view for channelId and puts it, centered, into baidu_content. The custom
     * user id comes from ConfigHelper's outerId, so it stays the same across loads once saved.
     */
    private void loadCpuAd(int channelId) {
        ConfigHelper configHelper = ConfigHelper.getInstance();
        String customUserId = configHelper.getString("outerId");
        if (TextUtils.isEmpty(customUserId)) {
            // A UUID string is 36 characters with four dashes; removing them leaves 32 hex
            // characters, and substring(0, 16) keeps the first 16, which are saved for later
            // loads.
            customUserId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            configHelper.putString("outerId", customUserId);
        }
        //设置http请求参数
        CPUWebAdRequestParam requestParam = new CPUWebAdRequestParam.Builder()
                .setLpFontSize(CpuLpFontSize.REGULAR)
                .setLpDarkMode(false)
                .setSubChannelId("YOUR_SUB_CHANNEL_ID")
                .setCustomUserId(customUserId)
                .build();
        CpuAdView cpuAdView = new CpuAdView(activity, "YOUR_BAIDU_APP_ID", channelId, requestParam, new CpuAdView.CpuAdViewInternalStatusListener() {
            @Override
            public void onAdClick() {
                // Clicks mark content as opened, which both the watcher and onExitLp need before
                // they act.
                AppConfig.contentOpened = true;
            }

            @Override
            public void onAdImpression(String impressionAdNums) {
            }

            @Override
            public void onContentClick() {
                AppConfig.contentOpened = true;
            }

            @Override
            public void onContentImpression(String impressionContentNums) {
            }

            // A jump (new page) counts toward jumpCount when logged in. If the run's limit was
            // reached, it starts a new run by zeroing videoCount and hiding the limit tip. It then
            // tries to resume progress; a scroll only tries to resume. Example with singleLimit 3:
            // after three rewards the tip shows and laps stop, and the next jump allows three
            // more.
            @Override
            public void onLpContentStatus(Map<String, Object> map) {
                if (toStringSafe(map.get("act")).equals("jump")) {
                    if (landingActivity == null) {
                        return;
                    }
                    if (AppConfig.isLogin) {
                        jumpCount++;
                    }
                    if (singleLimit > 0 && videoCount >= singleLimit) {
                        videoCount = 0;
                        landingActivity.findViewById(R.id.news_tip).setVisibility(View.GONE);
                        landingActivity.findViewById(R.id.noclick).setVisibility(View.GONE);
                    }
                    startProgress();
                } else if (toStringSafe(map.get("act")).equals("scroll")) {
                    startProgress();
                }
            }

            // Leaving the landing page resets all reward state, detaches from landingActivity and sends
            // the jump count in a request. The reset happens only if content was opened, so
            // leaving after a dialog that cleared contentOpened does nothing.
            @Override
            public void onExitLp() {
                if (AppConfig.contentOpened) {
                    AppConfig.contentOpened = false;
                    CustomApplication.setAppFlag(activity, true);
                    watchTime = 0;
                    ticket = "";
                    progressPaused = true;
                    rewarding = false;
                    status = -1;
                    type = 1;
                    hongbaoOpened = false;
                    progressStep = 0;
                    videoCount = 0;
                    singleLimit = 0;
                    todayCoin = "0";
                    todayTotal = "0";
                    // Clearing activityAttached and landingActivity lets the watcher timer attach again
                    // when the next landing page opens.
                    activityAttached = false;
                    if (landingActivity != null) {
                        ((CircularProgressView) landingActivity.findViewById(R.id.cpv)).reset();
                    }
                    // With landingActivity null, every pending callback returns early and
                    // startActivityWatcher's guard passes again.
                    landingActivity = null;

                    //此处接口没管状态
                    if (AppConfig.isLogin && jumpCount > 0) {
                        HttpRequest request = new HttpRequest(activity, new HttpCallback() {
                            @Override
                            public void onSuccess(ArrayMap<String, Object> data) {
                                jumpCount = 0;
                            }
                        }, "GET");
                        // Sent only when logged in with a positive count; the response is ignored
                        // apart from zeroing jumpCount.
                        request.execute("https://api.example/api/v2/video/count?v=" + jumpCount, null);
                    }
                }
            }

            @Override
            public void loadDataError(String msg) {

            }
        });
        cpuAdView.requestData();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // A reload after a login replaces the content view instead of stacking a second one.
        ((RelativeLayout) getViewById(R.id.baidu_content)).removeAllViews();
        ((RelativeLayout) getViewById(R.id.baidu_content)).addView(cpuAdView, layoutParams);
        getViewById(R.id.baidu_content).setVisibility(View.VISIBLE);

        AppUtils.onCpuAdAdded();
    }

    /**
     * Shown from the widget when type is not 1. While it is up, contentOpened stays false, so
     * onExitLp does nothing. The channel button dismisses it and sets the flag again.
     */
    private void showHongbaoDialog() {
        try {
            if (landingActivity == null || landingActivity.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(landingActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            AppConfig.contentOpened = false;
            window.setContentView(R.layout.dialog_hongbao);
            dialog.setCancelable(false);
            ((ImageView) window.findViewById(R.id.hb_bg)).setImageResource(R.drawable.dialog_hongbao_sp);

            window.findViewById(R.id.open).setOnClickListener(v -> {
                // hongbaoOpened blocks startProgress, so no lap runs while the red envelope flow
                // is active.
                hongbaoOpened = true;
                CustomApplication.setAppFlag(activity, true);
                // Inside the lambda, this is the fragment, since lambdas don't bind their own
                // this; the listener gets the fragment and the dialog.
                RewardVideoManager.getInstance().requestRewardVideo(landingActivity, 7, "", new SVideoSdkCloseListener(this, dialog));
            });
            window.findViewById(R.id.channel).setOnClickListener(v -> {
                dialog.dismiss();
                AppConfig.contentOpened = true;
            });
        } catch (Exception e) {
            // Any exception while building the dialog is printed and the dialog step skipped.
            e.printStackTrace();
        }
    }

    /**
     * Shows today's totals and the earning rules. Because it is stored in the dialog field,
     * responses that arrive while it is open update its count and reward text. Both buttons only
     * dismiss it.
     */
    private void showJinbiDialog() {
        try {
            if (landingActivity == null || landingActivity.isFinishing()) {
                return;
            }
            dialog = new AlertDialog.Builder(landingActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            dialog.setContentView(R.layout.dialog_news_jinbi);
            dialog.setCancelable(false);
            setWindowText(window, R.id.title, "刷视频领金币");
            setWindowText(window, R.id.count, todayTotal);
            setWindowText(window, R.id.jiangli, "+" + todayCoin);
            setWindowText(window, R.id.message, "1.点击进入任意资讯或视频，<font color='#323232'>进度条即可转动</font>；<br/>2.当进度条转满一圈时，可自动领取奖励；<br/>3.当进度条停止转动时，<font color='#323232'>向上滑动页面或换一篇可继续转动。</font>");
            window.findViewById(R.id.channel).setOnClickListener(v -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
            });
            window.findViewById(R.id.ok).setOnClickListener(v -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
            });
            // The guanghuan image spins with a linear interpolator, so the rotation keeps a
            // constant speed.
            Animation rotation = AnimationUtils.loadAnimation(landingActivity, R.anim.rotate);
            // 设置旋转动画插值器
            rotation.setInterpolator(new LinearInterpolator());
            // 启动动画
            window.findViewById(R.id.guanghuan).startAnimation(rotation);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when no timer exists and no landing activity is set. After a 500 ms delay and then
     * every 500 ms, the timer thread checks the app's current activity. On a match it runs the UI
     * steps on that activity's UI thread. Order matters: showSuspensionView uses the magnetManager
     * that initMagnetView creates, and requestCoinInfo needs landingActivity already set.
     */
    private void startActivityWatcher() {
        if (timer != null || landingActivity != null) {
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = CustomApplication.getActivity();
                if (activity.getLocalClassName().contains("AppActivity") && !activityAttached && AppConfig.contentOpened) {
                    // activityAttached is set on the timer thread before the UI work is posted, so
                    // the next tick does not attach again.
                    activityAttached = true;
                    landingActivity = activity;

                    activity.runOnUiThread(() -> {
                        initMagnetView(activity);
                        getMagnetManager().attach(activity);
                        showSuspensionView(activity);
                        requestCoinInfo();
                    });
                }
            }
        }, 500, 500);
    }

    /**
     * Applies a coin info or reward response to the widget. Type picks which icon shows, and
     * status picks the done-for-today look or the active look. Only the active branch updates
     * watchTime and ticket, and only when the keys are present; a response without them keeps the
     * previous values.
     */
    private void updateStatusViews(ArrayMap<String, Object> data) {
        if (landingActivity == null || landingActivity.isFinishing()) {
            return;
        }
        type = toInt(data.get("type"));
        if (type == 1) {
            landingActivity.findViewById(R.id.cpv_hongbao).setVisibility(View.GONE);
            landingActivity.findViewById(R.id.cpv_jinbi).setVisibility(View.VISIBLE);
            landingActivity.findViewById(R.id.point_tip).setVisibility(View.INVISIBLE);
        } else {
            landingActivity.findViewById(R.id.cpv_hongbao).setVisibility(View.VISIBLE);
            landingActivity.findViewById(R.id.cpv_jinbi).setVisibility(View.GONE);
            // The point_tip badge shows for non-coin types until requestRedEnvelope stores
            // point_tip_first.
            landingActivity.findViewById(R.id.point_tip).setVisibility(AppUtils.isEmpty(PreferenceStore.getInstance(landingActivity).getString("point_tip_first")) ? View.VISIBLE : View.INVISIBLE);
        }
        status = toInt(data.get("status"));
        if (status == 1) {
            landingActivity.findViewById(R.id.hb_count).setVisibility(View.INVISIBLE);
            ((TextView) landingActivity.findViewById(R.id.tomorrow_get)).setText("明天再领");
            landingActivity.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.TRANSPARENT);
            landingActivity.findViewById(R.id.tomorrow_get).setBackgroundResource(R.drawable.video_news_box);
            ((ImageView) landingActivity.findViewById(R.id.cpv_jinbi)).setImageResource(R.drawable.jindu_jinbi_hui);
        } else {
            if (data.containsKey("time")) {
                watchTime = toInt(data.get("time"));
            }
            if (data.containsKey("ticket")) {
                ticket = toStringSafe(data.get("ticket"));
            }
            if (status == 2) {
                landingActivity.findViewById(R.id.hb_count).setVisibility(View.INVISIBLE);
            } else {
                // For example, count 2 and target 5 display as 2/5.
                setActivityText(landingActivity, R.id.hb_target, data.get("count") + "/" + data.get("target"));
                landingActivity.findViewById(R.id.hb_count).setVisibility(View.VISIBLE);
            }
            ((TextView) landingActivity.findViewById(R.id.tomorrow_get)).setText("");
            landingActivity.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.TRANSPARENT);
            landingActivity.findViewById(R.id.tomorrow_get).setBackgroundResource(0);
            ((ImageView) landingActivity.findViewById(R.id.cpv_jinbi)).setImageResource(R.drawable.jindu_jinbi);
        }
    }

    /**
     * Plays bonus_in on the bonus text; requestCoinReward hides it again after two seconds.
     * clearAnimation first lets a still-running animation start over.
     */
    private void showBonusAnimation() {
        if (landingActivity == null || landingActivity.isFinishing()) {
            return;
        }
        View bonus = landingActivity.findViewById(R.id.bonus);
        Animation pushUpIn = AnimationUtils.loadAnimation(landingActivity, R.anim.bonus_in);
        bonus.clearAnimation();
        bonus.startAnimation(pushUpIn);
        bonus.setVisibility(View.VISIBLE);
    }

    /**
     * Claims one lap's reward with the current ticket. Either error clears the flags and refetches
     * coin info, which starts the lap again from zero. On success, rewarding clears at once, but
     * progressPaused stays set for two seconds while the sound and bonus text play.
     */
    private void requestCoinReward() {
        if (landingActivity == null || landingActivity.isFinishing()) {
            return;
        }

        HttpRequest request = new HttpRequest(landingActivity, new HttpCallback() {
            @Override
            public void onError() {
                rewarding = false;
                progressPaused = false;
                requestCoinInfo();
            }

            @Override
            public void onError(ArrayMap<String, Object> data, Context context) {
                super.onError(data, context);
                rewarding = false;
                progressPaused = false;
                requestCoinInfo();
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (landingActivity == null || landingActivity.isFinishing()) {
                    return;
                }
                // This count is what startProgress compares with singleLimit.
                videoCount++;
                rewarding = false;
                todayCoin = toStringSafe(data.get("today_video_coin"));
                todayTotal = toStringSafe(data.get("today_video_total"));
                if (dialog != null && dialog.isShowing()) {
                    setWindowText(dialog.getWindow(), R.id.count, todayTotal);
                    setWindowText(dialog.getWindow(), R.id.jiangli, "+" + todayCoin);
                }
                setActivityText(landingActivity, R.id.bonus, "金币+" + data.get("reward"));
                // Not restarting a sound that is still playing keeps overlapping rewards from
                // cutting it off.
                if (!coinSound.isPlaying()) {
                    coinSound.start();
                }
                showBonusAnimation();
                // Two seconds with one-second ticks; only onFinish does work.
                new CountDownTimer(2000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (landingActivity == null || landingActivity.isFinishing()) {
                            return;
                        }
                        landingActivity.findViewById(R.id.bonus).setVisibility(View.INVISIBLE);
                        updateStatusViews(data);
                        progressPaused = false;
                        ((CircularProgressView) landingActivity.findViewById(R.id.cpv)).setProgress(0);
                        // Example: the first reward sets progressStep to 1 and starts the next
                        // lap. The second sets it back to 0 and leaves progress unpaused but idle
                        // until a jump, scroll or overlay tap calls startProgress.
                        if (progressStep == 0) {
                            progressStep++;
                            startProgress();
                        } else {
                            progressStep = 0;
                        }
                        // After the reward that reaches a positive singleLimit, the tip and
                        // noclick views appear, unless this response set status to 1.
                        if (status != 1 && singleLimit > 0 && videoCount >= singleLimit) {
                            landingActivity.findViewById(R.id.news_tip).setVisibility(View.VISIBLE);
                            landingActivity.findViewById(R.id.noclick).setVisibility(View.VISIBLE);
                        }
                    }
                }.start();

            }

        }, "GET");
        request.execute("https://api.example/api/v2/video/coin?ticket=" + ticket, null);
    }

    /**
     * Both branches return the static field, which is null until initView has run.
     */
    public static SVideoSdkFragment getInstance() {
        if (instance != null) {
            return instance;
        } else {
            return null;
        }
    }

    /**
     * The flag is set only when logged in, so onResume asks for the channels again after login; the
     * content view of that load replaces the logged-out one.
     */
    private void loadChannelList() {
        // When logged out the flag stays false, so the first onResume after login loads the
        // channels again and loadCpuAd replaces the view.
        if (AppConfig.isLogin) {
            channelListRequested = true;
        }
        CpuChannelListManager channelListManager = new CpuChannelListManager(activity, new CpuChannelListManager.CpuChannelListListener() {
            @Override
            public void onChannelListError(String msg, int code) {
            }

            @Override
            public void onChannelListLoaded(List<CpuChannelResponse> list) {
                // Only the first channel's id is used; a null or empty list leaves baidu_content
                // unchanged.
                if (list != null && list.size() > 0) {
                    //获得频道id
                    int channelId = list.get(0).getChannelId();
                    //加载cpu广告视图并添加到布局中
                    loadCpuAd(channelId);

                }
            }
        });
        //开始请求获取百度cpu频道
        channelListManager.loadChannelList("YOUR_BAIDU_APP_ID", "YOUR_SUB_CHANNEL_ID");
    }

    /**
     * Reads jinbi.wav from assets using the descriptor's offset and length. try-with-resources
     * closes the descriptor when the block ends, and a failure is only printed.
     */
    private void loadCoinSound() {
        try (AssetFileDescriptor fd = getActivity().getAssets().openFd("jinbi.wav")) {
            coinSound.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            coinSound.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches current coin state; it needs login and a live landing activity. On success it stores
     * singleLimit (0 when single_num is missing), refreshes any open coin dialog and the widget,
     * unpauses, starts a lap and sets the overlay tip text.
     */
    public void requestCoinInfo() {
        if (AppConfig.isLogin == false || landingActivity == null || landingActivity.isFinishing()) {
            return;
        }
        HttpRequest request = new HttpRequest(landingActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (landingActivity == null || landingActivity.isFinishing()) {
                    return;
                }
                singleLimit = data.containsKey("single_num") ? toInt(data.get("single_num")) : 0;
                todayCoin = toStringSafe(data.get("today_video_coin"));
                todayTotal = toStringSafe(data.get("today_video_total"));
                if (dialog != null && dialog.isShowing()) {
                    setWindowText(dialog.getWindow(), R.id.count, todayTotal);
                    setWindowText(dialog.getWindow(), R.id.jiangli, "+" + todayCoin);
                }
                updateStatusViews(data);

                progressPaused = false;
                if (landingActivity.findViewById(R.id.cpv) != null) {
                    ((CircularProgressView) landingActivity.findViewById(R.id.cpv)).setProgress(0);
                }
                startProgress();
                if (suspensionView != null) {
                    setViewText(suspensionView, R.id.suspension_box_text, data.get("tip"));
                }
                // Until the overlay's know button stores weblook_is_first, each response shows the
                // overlay again and keeps the widget hidden.
                if (AppUtils.isEmpty(PreferenceStore.getInstance(landingActivity).getString("weblook_is_first"))) {
                    if (suspensionView != null) {
                        suspensionView.findViewById(R.id.suspension_box).setVisibility(View.VISIBLE);
                        suspensionView.findViewById(R.id.suspension_bg).setVisibility(View.VISIBLE);
                    }
                    if (magnetManager != null) {
                        magnetManager.setVisible(false);
                    }
                } else {
                    if (magnetManager != null) {
                        magnetManager.setVisible(true);
                    }
                }
            }
        }, "GET");
        request.execute("https://api.example/api/v2/video/coin", null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_svideo;
    }

    /**
     * Sets up the view in order: status bar spacer, tab button, channel load, coin sound, then the
     * watcher that waits for a landing page.
     */
    @Override
    public void initView(View view) {
        setStatusBarStyle(true);
        instance = this;
        //状态栏高度
        {
            // The topheight spacer takes the status bar's height, so the content below starts
            // under the bar.
            TextView textView = (TextView) getViewById(R.id.topheight);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.height = getStatusBarHeight();
            textView.setLayoutParams(layoutParams);
        }

        getViewById(R.id.xsp).setOnClickListener(v -> {
            MainActivity.switchSubTab(1);
        });


        loadChannelList();

        loadCoinSound();

        startActivityWatcher();
    }

    /**
     * Adds the first-time overlay to the floating view's container and wires the widget's taps.
     * magnetManager must already exist from initMagnetView; any exception here is printed.
     */
    public void showSuspensionView(Activity activity) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   //先得到构造器
            suspensionView = inflater.inflate(R.layout.bd_suspension, null, false); //得到加载view
            magnetManager.getContainer(activity).addView(suspensionView);

            //文字位置计算
            LinearLayout suspensionBox = (LinearLayout) suspensionView.findViewById(R.id.suspension_box);
            RelativeLayout.LayoutParams boxParams = (RelativeLayout.LayoutParams) suspensionBox.getLayoutParams();
            // For example, a screen height of 2000 and dp(activity, 115) of 345 give a top margin
            // of 827, so the 115 dp span sits in the vertical middle.
            boxParams.topMargin = (ScreenUtil.getScreenHeight(activity) - AppUtils.dp(activity, 115)) / 2;
            suspensionBox.setLayoutParams(boxParams);

            // Taps anywhere on the overlay try to resume progress. Only the know button hides it
            // for good, stores weblook_is_first and shows the widget.
            suspensionView.findViewById(R.id.suspension_bg).setOnClickListener(v -> {
                startProgress();
            });
            suspensionView.findViewById(R.id.suspension_box).setOnClickListener(v -> {
                startProgress();
            });
            suspensionView.findViewById(R.id.suspension_box_text).setOnClickListener(v -> {
                startProgress();
            });
            suspensionView.findViewById(R.id.suspension_box_know).setOnClickListener(v -> {
                startProgress();
                suspensionView.findViewById(R.id.suspension_box).setVisibility(View.GONE);
                suspensionView.findViewById(R.id.suspension_bg).setVisibility(View.GONE);
                PreferenceStore.getInstance(activity).putString("weblook_is_first", "1");
                magnetManager.setVisible(true);
            });
            magnetManager.add();
            // Widget taps send logged-out users to login and otherwise open the dialog for the
            // current type. Each move stores y as video_fview_top, which initMagnetView reads on
            // the next attach.
            magnetManager.setListener(new FloatListener() {
                @Override
                public void onClick(FloatingMagnetView view) {
                    if (AppConfig.isLogin == false) {
                        startActivity(WxLoginActivity.class);
                    } else {
                        if (type != 1) {
                            showHongbaoDialog();
                        } else {
                            showJinbiDialog();
                        }
                    }
                }

                @Override
                public void onMoved(int x, int y) {
                    PreferenceStore.getInstance(activity).putString("video_fview_top", toStringSafe(y));
                }
            });
            magnetView = magnetManager.getView();
            // Empty listeners make these views clickable, so taps on them don't reach the views
            // behind.
            magnetView.findViewById(R.id.news_tip).setOnClickListener(v -> {

            });
            magnetView.findViewById(R.id.noclick).setOnClickListener(v -> {

            });
            magnetView.findViewById(R.id.tomorrow_get).setOnClickListener(v -> {
                if (AppConfig.isLogin == false)
                    startActivity(WxLoginActivity.class);
            });

            // Logged-out users see a login prompt in tomorrow_get; the listener above sends them
            // to login from there.
            if (AppConfig.isLogin == false) {
                ((TextView) magnetView.findViewById(R.id.tomorrow_get)).setText("登录领金币");
                magnetView.findViewById(R.id.tomorrow_get).setVisibility(View.VISIBLE);
                magnetView.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.TRANSPARENT);
                magnetView.findViewById(R.id.tomorrow_get).setBackgroundResource(R.drawable.video_news_box);
            }
            // Both gifs use the RESOURCE disk cache strategy, so the decoded resources are cached
            // on disk.
            Glide.with(activity).asGif().apply(
                    new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            ).load(R.drawable.jindu_hongbao_gif).into((ImageView) magnetView.findViewById(R.id.cpv_hongbao));

            Glide.with(activity).asGif().apply(
                    new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            ).load(R.drawable.video_dialog_tip).into((ImageView) magnetView.findViewById(R.id.news_tip));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FloatViewManager getMagnetManager() {
        return magnetManager;
    }

    /**
     * Cancelling the timer stops the polling; the sound player is stopped and released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (coinSound != null) {
            coinSound.stop();
            coinSound.release();
        }
    }

    @Override
    public void onResume() {
        // After login, this loads the channels once more; the reward dialog from
        // requestRedEnvelope also calls it when it closes.
        super.onResume();
        if (AppConfig.isLogin && channelListRequested == false) {
            loadChannelList();
        }
    }


    /**
     * Creates a new floating view manager with a 48 dp widget, draggable and right-aligned, and
     * hidden until requestCoinInfo decides. Its top margin comes from video_fview_top, or on first
     * use is computed and saved.
     */
    public void initMagnetView(Activity activity) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            magnetManager = new FloatViewManager();
            magnetManager.setLayout(R.layout.pull_zixun_jindu);
            magnetManager.setSize(AppUtils.dp(this.activity, 48));
            magnetManager.setDragEnabled(true);
            magnetManager.setVisible(false);    //默认隐藏
            FrameLayout.LayoutParams magnetParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            magnetParams.gravity = Gravity.RIGHT;
            String savedTop = PreferenceStore.getInstance(activity).getString("video_fview_top");
            if (AppUtils.isEmpty(savedTop)) {
                // Example: screen height 2000 with dp values 378 for 126 and 81 for 27 gives (2000
                // - 378) / 2 - 81 = 811 - 81 = 730.
                magnetParams.topMargin = (ScreenUtil.getScreenHeight(activity) - AppUtils.dp(this.activity, 126)) / 2 - AppUtils.dp(this.activity, 27);
                PreferenceStore.getInstance(activity).putString("video_fview_top", toStringSafe(magnetParams.topMargin));
            } else {
                magnetParams.topMargin = toInt(savedTop);
            }
            magnetManager.setLayoutParams(magnetParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
