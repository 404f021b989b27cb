/*
 * Runs a cash help-progress screen. The index request supplies the accumulated amount and a
 * status, and the screen then draws a progress bar toward 100, counts down until the amount
 * expires, or opens dialogs for the start, restart and success states. Below the bar are two
 * lists: a paged log of help entries that loads more as the user scrolls, and a share list that a
 * Timer scrolls endlessly, one pixel every 5 ms. The busy flag is held during the index request
 * and while a dialog is open, and onResume refreshes only when it is clear. coinAmount and
 * lastCoinAmount are the shared state the progress animation compares. onLoad wires the views and
 * starts the first load, and onDestroy cancels the stored timers and animators.
 */
package com.lorvirel.xss.view.activity;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.view.BaseActivity;
import com.lorvirel.xss.view.custom.CustomScrollView;
import com.lorvirel.xss.view.dialog.ShareDialog;
import com.wlj.wukong.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered in onLoad as the click listener for the back, rules, invite, video, tab and
 * withdraw-hint views; onClick dispatches on the view id.
 */
@SuppressLint("ClickableViewAccessibility")
public class XianJinHongBaoActivity extends BaseActivity {

    // 列表数据相关（加载更多、滚动）
    private int page = 1;
    /**
     * Rows per log request; loadLogs treats a page of exactly this many rows as a sign that
     * another page exists.
     */
    private int pageSize = 15;
    /**
     * Set from the size of the last page in loadLogs; the scroll listener asks for another page
     * only while this is true.
     */
    private boolean hasMore = false;
    /**
     * True after a failed log request, so the next load-more retries the same page number instead
     * of advancing it.
     */
    private boolean loadFailed = false;
    /**
     * Stops a second idle-at-bottom scroll event from starting another request before the current
     * one answers; both the success and error callbacks clear it.
     */
    private boolean loadingMore = false;

    /**
     * Help log rows in display order; a page-1 response replaces them and later pages are
     * appended.
     */
    private List<ArrayMap<String, Object>> logs = new ArrayList<>();
    /**
     * Share entries fetched in one large page; the on-screen share list and the dialog list both
     * read this same list.
     */
    private List<ArrayMap<String, Object>> shareList = new ArrayList<>();

    /**
     * Footer of the log list, hidden until the first log response; its text shows the loading,
     * no-more, empty or failed state.
     */
    private View footerView;

    private ListView listView;

    /**
     * Pixel distance the log list is scrolled from its top, computed in onScroll; 0 means the list
     * is at its top, which the touch listener uses to hand scrolling back to the outer scroll
     * view.
     */
    private int scrollOffset = 0;

    /**
     * Records that the log list has been scrolled away from its top, so the first touch back at
     * the top releases the outer scroll view instead of checking that view's position.
     */
    private boolean scrollHandled = false;

    /**
     * Y positions of the latest down and move events on the log list; their difference gives the
     * drag direction.
     */
    private float touchDownY = 0f;
    private float touchMoveY = 0f;

    /**
     * Outer scroll view that contains the log list; the touch listener controls whether it may
     * intercept the list's drags.
     */
    private CustomScrollView scrollView;

    // 当前金额与差额
    private float coinAmount;
    /**
     * Amount still missing to reach 100, as sent by the server; it is shown directly only when the
     * progress is set without animation.
     */
    private float diffAmount;

    // 进度条动画（宽度与位置）
    private ValueAnimator progressAnimator;
    /**
     * Kept in fields so onDestroy can cancel a bar animation that is still running.
     */
    private ValueAnimator progressMarginAnimator;

    // 求助倒计时
    private CountDownTimer hongbaoTimer;

    // 进度动画延时定时器
    private CountDownTimer progressTimer;

    /**
     * Share list on the page; only listScrollTimer moves it, because its touch listener consumes
     * every touch.
     */
    private ListView shaidanListView;

    // 动画/等待状态锁
    private boolean busy = false;

    /**
     * Timers whose background threads post one-pixel scroll steps every 5 ms to the share list and
     * to the dialog list; they run until cancelled.
     */
    private Timer listScrollTimer;
    private Timer dialogScrollTimer;

    /**
     * List inside the start dialog; it stays set after the dialog closes, and loadShareList
     * notifies its adapter only once this field is set.
     */
    private ListView dialogListView;

    // 记录上一次金额用于对比逐步提升
    private float lastCoinAmount = 0f;

    // Adapter
    private BaseAdapter logAdapter = new BaseAdapter() {
        // The count covers only the data rows; the ListView adds the footer row itself.
        @Override
        public int getCount() {
            return (logs != null) ? logs.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("CheckResult")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: an existing convertView is filled again with the new row's
            // values, so every bound field must be set on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hongbao_zhuli, null);
            }

            // When the row is missing, binding is skipped and a recycled view keeps whatever it
            // showed before.
            if (logs != null && logs.size() != 0 && logs.get(position) != null) {

                final ArrayMap<String, Object> map = logs.get(position);

                setText(convertView, R.id.title, map.get("help_text"));
                setText(convertView, R.id.time, map.get("add_time"));
                setText(convertView, R.id.jiangli, map.get("title"));

                ImageView iv = (ImageView) convertView.findViewById(R.id.pic);

                // Each avatar is loaded cropped to a circle, and the load is skipped once the
                // activity is finishing.
                RequestOptions options = new RequestOptions();
                options.transform(new CircleCrop());

                if (!mActivity.isFinishing())
                    Glide.with((Context) mContext).load(map.get("avatar")).apply(options).into(iv);

            }

            return convertView;
        }
    };

    private BaseAdapter shareAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reports an effectively endless count so the auto-scrolling list never reaches an
            // end. getView wraps positions back onto shareList with a modulo. An empty list has
            // no rows.
            return (!shareList.isEmpty()) ? Integer.MAX_VALUE : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("CheckResult")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A failure while binding is printed, and the view is returned in whatever state it
            // reached.
            try {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hongbao_shaidan, null);
                }
                // The position is wrapped onto the real list: with 4 entries, position 9 shows
                // entry 9 % 4 = 1.
                final ArrayMap<String, Object> map = shareList.get(position % shareList.size());

                setText(convertView, R.id.desc, map.get("title"));
                setText(convertView, R.id.time, map.get("done_date"));

                ImageView iv = (ImageView) convertView.findViewById(R.id.pic);

                RequestOptions options = new RequestOptions();
                options.transform(new CircleCrop());

                if (!mActivity.isFinishing())
                    Glide.with((Context) mContext).load(map.get("avatar")).apply(options).into(iv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    };

    /**
     * Uses the same endless wrapping as shareAdapter over the same shareList, but inflates the
     * dialog row layout.
     */
    private BaseAdapter dialogAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return (!shareList.isEmpty()) ? Integer.MAX_VALUE : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("CheckResult")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hongbao_dialog_shaidan, null);
                }
                final ArrayMap<String, Object> map = shareList.get(position % shareList.size());
                setText(convertView, R.id.desc, map.get("title"));
                setText(convertView, R.id.time, map.get("done_date"));
                ImageView iv = (ImageView) convertView.findViewById(R.id.pic);

                RequestOptions options = new RequestOptions();
                options.transform(new CircleCrop());

                if (!mActivity.isFinishing())
                    Glide.with((Context) mContext).load(map.get("avatar")).apply(options).into(iv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    };

    /**
     * Counts a TextView from endVal to startVal over duration ms; callers pass the old amount
     * first and the new one second, so the text climbs. With max == -1 the value is shown as it
     * is; otherwise max minus the value is shown, so max 100 and a value of 35 displays 65.0.
     */
    private void animateText(TextView tv, float endVal, float startVal, float max, long duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(endVal, startVal);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private FloatEvaluator floatEvaluator = new FloatEvaluator();
            // The pattern keeps at least one and at most two decimals: 65 becomes 65.0 and 64.37
            // stays 64.37.
            private DecimalFormat decimalFormat = new DecimalFormat("####0.0#");

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Interpolates between the two end points by the animated fraction, instead of
                // reading the animator's own value.
                float value = animation.getAnimatedFraction();
                float currentEx = floatEvaluator.evaluate(value, endVal, startVal);
                tv.setText(decimalFormat.format(max == -1 ? currentEx : max - currentEx));
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * 求助点击
     */
    private void requestHelp(final View view) {
        // Removes the click listener for the duration of the request so repeated taps cannot start
        // another one; both callbacks set the activity back as the listener.
        view.setOnClickListener(null);
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onError(ArrayMap<String, Object> map, Context context) {
                super.onError(map, context);
                view.setOnClickListener(XianJinHongBaoActivity.this);
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                view.setOnClickListener(XianJinHongBaoActivity.this);
                // The ticket from the response goes to the reward video flow together with the
                // code 12; only a granted reward triggers a refresh.
                RewardVideoManager.getInstance().requestRewardVideo(mContext, 12, tostring(map.get("ticket")),
                        new RewardVideoManager.RewardVideoCallback() {
                            @Override
                            public void onRewardGranted(ArrayMap<String, Object> result) {
                                refresh();
                            }
                        });
            }
        }, "GET").execute("https://api.example/api/v2/reward/help/click", null);
    }

    /**
     * Passing false means that, in the continue branch, the progress animates after a 1000 ms
     * delay instead of being set at once.
     */
    private void refresh() {
        loadHelpInfo(false);
    }

    /**
     * Always resets the log list to page 1 and reloads it, even when busy blocks the rest. The
     * index request then sets the amounts and the video button image and visibility, and acts on
     * status: 1 empties the bar and opens the start dialog, 2 and 3 open the result dialog, and
     * any other value moves the progress and starts the expiry countdown.
     */
    private void loadHelpInfo(boolean showLoading) {
        page = 1;
        loadLogs();

        // busy keeps a second index request from overlapping this one; the success handler clears
        // it before any dialog sets it again.
        if (busy) return;
        busy = true;
        new HttpRequest(mContext, new HttpCallback() {

            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                busy = false;

                // Both amounts are parsed before any branch runs, because startProgressAnimation
                // and the dialogs read these fields.
                coinAmount = Float.parseFloat(tostring(map.get("jinbi")));
                diffAmount = Float.parseFloat(tostring(map.get("diff_jinbi")));

                // btn_txt picks the GIF for the video button: 1 and 2 each select their own
                // drawable, and any other value selects the default. A btn_st of 0 shows that
                // button; any other value shows shiping_mingtian instead.
                Glide.with((Context) mContext).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(parseint(map.get("btn_txt")) == 1 ? R.drawable.hongbao_sp5 : (parseint(map.get("btn_txt")) == 2 ? R.drawable.hongbao_sp3 : R.drawable.hongbao_sp)).into((ImageView) findViewById(R.id.shiping));

                findViewById(R.id.shiping).setVisibility(parseint(map.get("btn_st")) == 0 ? View.VISIBLE : View.GONE);
                findViewById(R.id.shiping_mingtian).setVisibility(parseint(map.get("btn_st")) == 0 ? View.GONE : View.VISIBLE);

                int status = parseint(map.get("status"));
                // Any earlier countdown is stopped before the branches run, so only the countdown
                // started below can fire refresh when it finishes.
                if (hongbaoTimer != null) {
                    hongbaoTimer.cancel();
                    hongbaoTimer = null;
                }

                if (status == 1) {
                    // Status 1 resets the display: the amount to 0, the remaining label to 100,
                    // the bar to zero width and the label group to the left edge. lastCoinAmount
                    // goes back to 0, so the start dialog's call takes the 5-second animation
                    // path.
                    setText(R.id.jine, 0);

                    findViewById(R.id.jindu_lc).setVisibility(View.VISIBLE);
                    findViewById(R.id.jindu_ok).setVisibility(View.GONE);
                    setText(R.id.jindu_jine, "100");

                    TextView tv = (TextView) findViewById(R.id.jindu);
                    RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                    ll.width = 0;
                    tv.setLayoutParams(ll);

                    LinearLayout ll1 = findViewById(R.id.jindu_lc);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll1.getLayoutParams();
                    lp.leftMargin = 0;
                    ll1.setLayoutParams(lp);

                    lastCoinAmount = 0f;

                    showGetDialog();

                } else if (status == 2) {//重启
                    startProgressAnimation(0);
                    showResultDialog(false, tostring(map.get("tip")));

                } else if (status == 3) {//成功
                    startProgressAnimation(0);
                    showResultDialog(true, tostring(map.get("tip")));

                } else {//继续
                    // On the first load the bar is set at once; on later refreshes it waits 1000
                    // ms and then animates from the old amount.
                    startProgressAnimation(showLoading ? 0 : 1000);

                    // The server sends the remaining time in seconds. Each one-second tick
                    // rewrites the tip text, and the finish step reloads the page.
                    hongbaoTimer = new CountDownTimer(parseint(map.get("time")) * 1000L, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Adds one second before formatting because ticks arrive just under
                            // whole seconds: with a time of 60, the first tick near 59,990 ms
                            // becomes 60,990 and reads 1分00秒 instead of 59秒.
                            setText(R.id.tip, formatCountdown((int) (millisUntilFinished + 1000)) + "后现金失效");
                        }

                        @Override
                        public void onFinish() {
                            if (hongbaoTimer != null) {
                                hongbaoTimer.cancel();
                                hongbaoTimer = null;
                            }
                            refresh();
                        }
                    }.start();
                }

                // Logs are requested again once the index succeeds, in addition to the reload at
                // the top of this method.
                loadLogs();
                AppUtils.hideLoading();
            }

            // Both error callbacks hide the loading indicator and clear busy so that later
            // refreshes can run.
            @Override
            public void onError() {
                AppUtils.hideLoading();
                busy = false;
            }

            @Override
            public void onError(ArrayMap<String, Object> map, Context context) {
                super.onError(map, context);
                AppUtils.hideLoading();
                busy = false;
            }
        }, "GET").execute("https://api.example/api/v2/reward/help/index", null);
    }

    /**
     * Fetches up to 1000 share entries in one request and replaces the list; the dialog adapter is
     * notified only if the start dialog has been built.
     */
    private void loadShareList() {
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                shareList.clear();
                // The data field is cast to a list without any check, and its rows keep the
                // server's order.
                shareList.addAll((List<ArrayMap<String, Object>>) map.get("data"));
                shareAdapter.notifyDataSetChanged();
                if (dialogListView != null) {
                    dialogAdapter.notifyDataSetChanged();
                }
            }
        }, "GET").execute("https://api.example/api/v2/reward/help/tx?page=1&per_page=1000", null);
    }

    /**
     * Requests the page number held in page. The number is captured first, so a response for page
     * 1 still resets the list even if page changes before the response arrives.
     */
    private void loadLogs() {
        final int requested = page;
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                loadFailed = false;
                // A page-1 response jumps to the top and clears the old rows before the new ones
                // are added.
                if (requested == 1) {
                    listView.setSelection(0);
                    logs.clear();
                    hasMore = true;
                }
                List<ArrayMap<String, Object>> rows = (List<ArrayMap<String, Object>>) map.get("data");
                logs.addAll(rows);

                // A full page means more may follow: with pageSize 15, a page of 15 rows keeps
                // load-more on and a page of 9 rows turns it off.
                hasMore = rows.size() == pageSize;

                // The footer reads no-data when nothing has loaded; otherwise it shows the loading
                // or the no-more text depending on hasMore.
                if (logs.size() == 0) {
                    setText(footerView, R.id.item_bottom, "暂无数据");
                } else {
                    setText(footerView, R.id.item_bottom, hasMore ? "加载中..." : "已无更多数据");
                }
                footerView.setVisibility(View.VISIBLE);
                logAdapter.notifyDataSetChanged();

                loadingMore = false;
            }

            @Override
            public void onError(ArrayMap<String, Object> map, Context context) {
                super.onError(map, context);
                // loadFailed makes the next load-more retry this same page.
                loadFailed = true;
                setText(footerView, R.id.item_bottom, "加载失败");
                footerView.setVisibility(View.VISIBLE);
                logAdapter.notifyDataSetChanged();

                loadingMore = false;
            }
        }, "GET").execute("https://api.example/api/v2/reward/help/logs" + "?page=" + page + "&per_page=" + pageSize, null);
    }

    /**
     * 结果弹窗
     */
    private void showResultDialog(final boolean suc, final String tip) {
        // Shows the outcome dialog for status 2 (suc false) or 3 (suc true) and holds busy until a
        // button is pressed. For a success the main button opens the withdrawal screen, whose OK
        // result then finishes this activity; for a restart it refreshes. The other button always
        // refreshes.
        try {
            if (isFinishing()) return;
            busy = true;
            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            final Window window = dialog.getWindow();
            // The content view is set after show, so the dialog's own layout, which is installed
            // when it is first shown, does not replace it; with cancelling turned off, the two
            // buttons are the only way out.
            dialog.show();
            window.setContentView(R.layout.dialog_hongbao_tip);
            dialog.setCancelable(false);

            setText(window, R.id.msg, tip);
            setText(window, R.id.btn, (suc ? "去提现" : "重新助力"));

            ((ImageView) window.findViewById(R.id.img)).setImageResource((suc ? R.drawable.hongbao_dialog_ok : R.drawable.hongbao_dialog_fail));

            window.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    busy = false;
                    if (suc) {
                        startActivityForResult(new Intent(mContext, TiXianActivity.class), 0);
                        // Along with the launch, a second request is sent with form parameters and
                        // a null callback.
                        new HttpRequest(mContext, null).execute("https://api.example/apps/mini_open", "mini_type=11&rk_type=6");
                    } else {
                        refresh();
                    }
                    dialog.dismiss();
                }
            });

            window.findViewById(R.id.channel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    busy = false;
                    refresh();
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the bar only when the amount has grown since the last draw. After moveTime ms (-1
     * counts as 0) it takes one of three paths: -1 with lastCoinAmount 0 animates from zero over 5
     * s, a positive delay with a nonzero last amount animates the step over 2 s, and any other
     * case sets the final values at once. lastCoinAmount is then set to coinAmount.
     */
    private void startProgressAnimation(final long moveTime) {
        if (coinAmount > lastCoinAmount) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

            // A delay of 0 makes the timer run onFinish straight away; any pending earlier timer
            // is cancelled first, so only the newest target is drawn.
            progressTimer = new CountDownTimer(moveTime == -1 ? 0 : moveTime, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }

                    // At 100 or more the label group is hidden and the done view is shown.
                    findViewById(R.id.jindu_lc).setVisibility(coinAmount >= 100 ? View.GONE : View.VISIBLE);
                    findViewById(R.id.jindu_ok).setVisibility(coinAmount >= 100 ? View.VISIBLE : View.GONE);

                    // The bar length is diptopx(280) scaled by the amount out of 100 and capped at
                    // the full length: 35 gives 35% of it, and 120 gives all of it.
                    float targetMargin = (coinAmount >= 100 ? diptopx(280) : diptopx(280) * (coinAmount / 100f));

                    if (moveTime == -1 && lastCoinAmount == 0) {
                        animateText((TextView) findViewById(R.id.jine), lastCoinAmount, coinAmount, -1, 5000);

                        animateText((TextView) findViewById(R.id.jindu_jine), lastCoinAmount, coinAmount, 100, 5000);

                        animateProgressWidth(0, (int) (targetMargin), 5000);
                        animateProgressMargin(0, (int) (targetMargin), 5000);
                    } else if (moveTime > 0 && lastCoinAmount > 0) {
                        animateText((TextView) findViewById(R.id.jine), lastCoinAmount, coinAmount, -1, 2000);
                        animateText((TextView) findViewById(R.id.jindu_jine), lastCoinAmount, coinAmount, 100, 2000);

                        // The step starts from where lastCoinAmount left the bar, so an increase
                        // from 35 to 50 animates from 35% to 50% of the length.
                        float currentMargin = (lastCoinAmount >= 100 ? diptopx(280) : diptopx(280) * (lastCoinAmount / 100f));
                        animateProgressWidth((int) (currentMargin), (int) (targetMargin), 2000);
                        animateProgressMargin((int) (currentMargin), (int) (targetMargin), 2000);
                    } else {
                        // This path shows diffAmount from the server in the remaining label, while
                        // the animated paths show 100 minus the animated amount.
                        setText(R.id.jine, coinAmount);
                        setText(R.id.jindu_jine, diffAmount);

                        TextView tv = (TextView) findViewById(R.id.jindu);
                        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                        ll.width = (int) (targetMargin);
                        tv.setLayoutParams(ll);

                        LinearLayout ll1 = findViewById(R.id.jindu_lc);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll1.getLayoutParams();
                        // The label group sits diptopx(61) to the left of the bar's end; on the
                        // animated path it moves only once the end has passed that offset.
                        lp.leftMargin = (int) (targetMargin - diptopx(61));
                        ll1.setLayoutParams(lp);
                    }
                    lastCoinAmount = coinAmount;
                }
            }.start();
        }
    }

    /**
     * Opens the start dialog for status 1, showing the current amount and an auto-scrolling share
     * list. Either button stops that list's timer, starts the 5-second fill from zero through
     * startProgressAnimation(-1), closes the dialog and clears busy.
     */
    private void showGetDialog() {
        try {
            if (isFinishing()) return;
            busy = true;
            final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.DimFullDialog).create();
            final Window window = dialog.getWindow();
            dialog.show();

            window.setContentView(R.layout.dialog_hongbao_huoqu);
            dialog.setCancelable(false);

            setText(window, R.id.jine, coinAmount);

            window.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialogScrollTimer != null) {
                        dialogScrollTimer.cancel();
                        dialogScrollTimer = null;
                    }
                    startProgressAnimation(-1);
                    dialog.dismiss();
                    busy = false;
                }
            });

            window.findViewById(R.id.channel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialogScrollTimer != null) {
                        dialogScrollTimer.cancel();
                        dialogScrollTimer = null;
                    }
                    startProgressAnimation(-1);
                    dialog.dismiss();
                    busy = false;
                }
            });

            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_fangda);

            window.findViewById(R.id.zhuli_hongbao).startAnimation(anim);

            // The dialog list uses the shared dialogAdapter; once this field is set, loadShareList
            // also notifies that adapter.
            dialogListView = (ListView) window.findViewById(R.id.listview);
            dialogListView.setVerticalFadingEdgeEnabled(false);
            dialogListView.setVerticalScrollBarEnabled(false);
            dialogListView.setSelector(new ColorDrawable(0));
            dialogListView.setAdapter(dialogAdapter);
            // Returning true consumes every touch, so the list moves only under its timer.
            dialogListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                    }
                    return true;
                }
            });

            // The Timer thread posts a one-pixel scroll to the UI thread every 5 ms, because view
            // calls such as scrollListBy must run on the UI thread.
            dialogScrollTimer = new Timer();
            dialogScrollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogListView.scrollListBy(1);
                        }
                    });
                }
            }, 0, 5);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds and drops empty leading units. For
     * 90,061,000 ms: 90,061 s gives 1 s, 1 min and 25 h, which becomes 1 day and 1 h, printed as
     * 1天01小时01分01秒.
     */
    private String formatCountdown(int intDuration) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

        int totalSeconds = intDuration / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours >= 24) {
            int day = hours / 24;
            hours = hours % 24;
            return formatter.format("%d天%02d小时%02d分%02d秒", day, hours, minutes, seconds).toString();
        } else if (hours > 0) {
            return formatter.format("%d小时%02d分%02d秒", hours, minutes, seconds).toString();
        } else if (minutes > 0) {
            return formatter.format("%d分%02d秒", minutes, seconds).toString();
        } else {
            return formatter.format("%d秒", seconds).toString();
        }
    }

    /**
     * Animates the bar's width linearly between two pixel widths; each frame rewrites the bar
     * view's layout params.
     */
    public void animateProgressWidth(int start, int endWidth, int duration) {
        progressAnimator = ValueAnimator.ofInt(start, endWidth);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    TextView tv = (TextView) findViewById(R.id.jindu);
                    RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                    ll.width = (Integer) (animation.getAnimatedValue());
                    tv.setLayoutParams(ll);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(duration);
        progressAnimator.start();
    }

    /**
     * Moves the label group linearly with the bar's end, keeping it diptopx(61) to the left of
     * that end. Frames where the end has not yet passed diptopx(61) leave the margin unchanged, so
     * it never goes negative.
     */
    public void animateProgressMargin(int start, int endMargin, int duration) {
        progressMarginAnimator = ValueAnimator.ofInt(start, endMargin);
        progressMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    int margin = (Integer) (progressMarginAnimator.getAnimatedValue());
                    if (margin > diptopx(61)) {
                        LinearLayout ll = (LinearLayout) findViewById(R.id.jindu_lc);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
                        lp.leftMargin = margin - diptopx(61);
                        ll.setLayoutParams(lp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        progressMarginAnimator.setInterpolator(new LinearInterpolator());
        progressMarginAnimator.setDuration(duration);
        progressMarginAnimator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The success dialog starts the withdrawal screen with request code 0; an OK result from
        // that screen closes this one.
        if (resultCode == RESULT_OK) finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The two tab ids switch which list is visible and swap the colour and bold state of
            // their labels between active and inactive.
            case R.id.zhuli:
                findViewById(R.id.sdlistview).setVisibility(View.GONE);
                findViewById(R.id.shaidan_line).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.shaidan_text)).setTextColor(Color.parseColor("#fcb8b2"));
                ((TextView) findViewById(R.id.shaidan_text)).getPaint().setFakeBoldText(false);

                findViewById(R.id.listview).setVisibility(View.VISIBLE);
                findViewById(R.id.zhuli_line).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.zhuli_text)).setTextColor(Color.parseColor("#fede69"));
                ((TextView) findViewById(R.id.zhuli_text)).getPaint().setFakeBoldText(true);
                break;
            case R.id.shaidan:
                findViewById(R.id.listview).setVisibility(View.GONE);
                findViewById(R.id.zhuli_line).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.zhuli_text)).setTextColor(Color.parseColor("#fcb8b2"));
                ((TextView) findViewById(R.id.zhuli_text)).getPaint().setFakeBoldText(false);

                findViewById(R.id.sdlistview).setVisibility(View.VISIBLE);
                findViewById(R.id.shaidan_line).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.shaidan_text)).setTextColor(Color.parseColor("#fede69"));
                ((TextView) findViewById(R.id.shaidan_text)).getPaint().setFakeBoldText(true);
                break;
            case R.id.guize:
                showTipsDialog("规则说明", "1.助力金额跟“我的金币”账户无关，累计到100元即可存入余额，可提现；<br/>" + "2.用户在活动中可通过看视频和邀请好友两种方式获得助力金额；<br/>" + "3.需要在页面规定时间内完成助力，否则所积累的现金会失效并重新开始；<br/>" + "4.禁止使用作弊或其它不正当手段刷取助力金额，一经发现收回已发现金，并追究相关责任。", "好的", true, null);
                break;
            case R.id.daitixian:
                showToast("助力累计到100元就能提现");

                break;

            case R.id.yaoqing:

                // Invite checks the index first: a restart or success status opens the result
                // dialog instead, and any other status opens ShareDialog with zhuli set to 1.
                new HttpRequest(mContext, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> map) {
                        int status = parseint(map.get("status"));
                        coinAmount = Float.parseFloat(tostring(map.get("jinbi")));
                        diffAmount = Float.parseFloat(tostring(map.get("diff_jinbi")));

                        Glide.with((Context) mContext).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(parseint(map.get("btn_txt")) == 1 ? R.drawable.hongbao_sp5 : (parseint(map.get("btn_txt")) == 2 ? R.drawable.hongbao_sp3 : R.drawable.hongbao_sp)).into((ImageView) findViewById(R.id.shiping));

                        findViewById(R.id.shiping).setVisibility(parseint(map.get("btn_st")) == 0 ? View.VISIBLE : View.GONE);
                        findViewById(R.id.shiping_mingtian).setVisibility(parseint(map.get("btn_st")) == 0 ? View.GONE : View.VISIBLE);

                        if (status == 2) {
                            startProgressAnimation(0);
                            showResultDialog(false, tostring(map.get("tip")));

                        } else if (status == 3) {
                            startProgressAnimation(0);
                            showResultDialog(true, tostring(map.get("tip")));

                        } else {
                            Intent intent = new Intent(mContext, ShareDialog.class);
                            intent.putExtra("zhuli", "1");
                            startActivity(intent);
                        }
                    }
                }, "GET").execute("https://api.example/api/v2/reward/help/index", null);
                break;
            case R.id.shiping:
                // The video button checks the index the same way; only a status other than 2 or 3
                // goes on to requestHelp with the tapped view.
                new HttpRequest(mContext, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> map) {
                        int status = parseint(map.get("status"));
                        coinAmount = Float.parseFloat(tostring(map.get("jinbi")));
                        diffAmount = Float.parseFloat(tostring(map.get("diff_jinbi")));

                        Glide.with((Context) mContext).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(parseint(map.get("btn_txt")) == 1 ? R.drawable.hongbao_sp5 : (parseint(map.get("btn_txt")) == 2 ? R.drawable.hongbao_sp3 : R.drawable.hongbao_sp)).into((ImageView) findViewById(R.id.shiping));

                        findViewById(R.id.shiping).setVisibility(parseint(map.get("btn_st")) == 0 ? View.VISIBLE : View.GONE);
                        findViewById(R.id.shiping_mingtian).setVisibility(parseint(map.get("btn_st")) == 0 ? View.GONE : View.VISIBLE);

                        if (status == 2) {//重启
                            startProgressAnimation(0);
                            showResultDialog(false, tostring(map.get("tip")));

                        } else if (status == 3) {//成功
                            startProgressAnimation(0);
                            showResultDialog(true, tostring(map.get("tip")));

                        } else {
                            requestHelp(v);
                        }
                    }
                }, "GET").execute("https://api.example/api/v2/reward/help/index", null);
                break;
            case R.id.shiping_mingtian:
                showToast("明天再继续");
                break;
        }
    }

    /**
     * Cancels the stored countdowns, Timers and animators; without this, the Timers' background
     * threads would keep posting scroll steps for a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (hongbaoTimer != null) {
                hongbaoTimer.cancel();
                hongbaoTimer = null;
            }
            if (listScrollTimer != null) {
                listScrollTimer.cancel();
                listScrollTimer = null;
            }
            if (dialogScrollTimer != null) {
                dialogScrollTimer.cancel();
                dialogScrollTimer = null;
            }
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
            if (progressMarginAnimator != null) {
                progressMarginAnimator.cancel();
                progressMarginAnimator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {

        // One request with a null callback is sent each time the screen loads.
        new HttpRequest(mContext, null, "GET").execute("https://api.example/api/v2/reward/help/click_onload", null);

        // Places the amount group relative to the screen width: at 1080 px the left margin is 378
        // and the top margin is (1080 / 2.1) × 0.25, or about 128.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout ll = findViewById(R.id.jine_ll);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
        lp.leftMargin = (int) (width * 0.35);
        lp.topMargin = (int) ((width / 2.1) * 0.25);
        ll.setLayoutParams(lp);

        ((TextView) findViewById(R.id.zhuli_text)).getPaint().setFakeBoldText(true);
        setOnClickListener(new int[]{R.id.back, R.id.guize, R.id.yaoqing, R.id.shiping, R.id.shiping_mingtian, R.id.zhuli, R.id.shaidan, R.id.daitixian});

        scrollView = (CustomScrollView) findViewById(R.id.sc);

        findViewById(R.id.root).setFocusable(true);
        findViewById(R.id.root).setFocusableInTouchMode(true);
        findViewById(R.id.root).requestFocus();

        listView = (ListView) findViewById(R.id.listview);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(new ColorDrawable(0));

        // The footer is added before the adapter is set and stays hidden until the first log
        // response.
        footerView = View.inflate(mContext, R.layout.item_listview_bottom, null);
        ((TextView) footerView.findViewById(R.id.item_bottom)).setTextColor(Color.parseColor("#fcb8b2"));
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        listView.setAdapter(logAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Height and top of each row that has appeared as the first visible row, keyed by
            // position; rows never recorded count as zero height.
            private SparseArray itemSizes = new SparseArray(0);
            private int firstVisible = 0;

            class ItemSize {
                int height = 0, top = 0;
            }

            ;

            // Sums the recorded heights of the rows above the first visible row, then adds how far
            // that row is cut off: rows 0 and 1 at 100 px each, with row 2 at top -30, give 230.
            private int computeScrollOffset() {
                int offSet = 0;
                for (int i = 0; i < firstVisible; i++) {
                    ItemSize is = (ItemSize) itemSizes.get(i);
                    offSet += (is != null) ? is.height : 0;
                }
                ItemSize is = (ItemSize) itemSizes.get(firstVisible);
                if (is == null) is = new ItemSize();
                offSet -= is.top;
                return offSet;
            }

            @Override
            public void onScroll(AbsListView pView, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount) {
                firstVisible = pFirstVisibleItem;
                View child = pView.getChildAt(0);
                if (child != null) {
                    // 更新子视图的高度、顶部位置信息
                    ItemSize item = (ItemSize) itemSizes.get(pFirstVisibleItem);
                    if (item == null) item = new ItemSize();
                    item.height = child.getHeight();
                    item.top = child.getTop();
                    itemSizes.append(pFirstVisibleItem, item);

                    // 计算总偏移量
                    scrollOffset = computeScrollOffset();

                    // Once the list has scrolled away from the top, the flag stays set until the
                    // touch listener sees the list back at 0.
                    if (scrollOffset > 0) {
                        scrollHandled = true;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView pView, int pScrollState) {
                // Load-more fires when scrolling stops with the last row in view; this count
                // includes the footer, so the footer itself must be visible. A failed page is
                // retried, not skipped.
                if (pScrollState == SCROLL_STATE_IDLE && !loadingMore) {
                    if (hasMore) {
                        if (pView.getLastVisiblePosition() == pView.getCount() - 1) {
                            loadingMore = true;
                            if (!loadFailed) page++;
                            loadLogs();
                        }
                    }
                }
            }
        });

        // Decides whether the outer scroll view may take drags from the log list. While the list
        // is scrolled down, the list keeps the gesture. Back at the top it hands control back
        // once; after that, if the outer view is scrolled to its bottom, the list keeps only
        // upward or zero drags. Returning false lets the list still handle the event.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchMoveY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }

                if (scrollOffset == 0) {
                    if (scrollHandled) {
                        scrollHandled = false;
                        scrollView.requestDisallowInterceptTouchEvent(false);
                    } else {
                        if (scrollView.getScrollY() + scrollView.getHeight() == scrollView.getChildAt(0).getMeasuredHeight()) {
                            scrollView.requestDisallowInterceptTouchEvent(touchMoveY - touchDownY <= 0);
                        }
                    }
                } else {
                    scrollHandled = true;
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }
        });

        shaidanListView = (ListView) findViewById(R.id.sdlistview);
        shaidanListView.setVerticalFadingEdgeEnabled(false);
        shaidanListView.setVerticalScrollBarEnabled(false);
        shaidanListView.setSelector(new ColorDrawable(0));
        shaidanListView.setAdapter(shareAdapter);

        // Consumes every touch, as the dialog list does, so only the timer scrolls the share list.
        shaidanListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return true;
            }
        });

        // Starts the share list's endless auto-scroll right away; it runs until onDestroy.
        listScrollTimer = new Timer();
        listScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shaidanListView.scrollListBy(1);
                    }
                });
            }
        }, 0, 5);

        // The loading indicator shown here is hidden by the index request's success or error
        // callbacks.
        AppUtils.showLoading(mContext);

        loadHelpInfo(true);
        loadShareList();
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_hongbao);
        setStatusBar(R.color.white, false, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh on return is skipped while busy, so it does not overlap an open dialog or a
        // pending index request.
        if (!busy) refresh();
    }
}
