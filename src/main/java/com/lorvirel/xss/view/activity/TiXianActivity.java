/*
 * Runs the withdrawal screen. It loads the exchange items and the user's task counters from the
 * server, then lays the items out in three sections: rows of three for tixian_pos 1 and 2, and one
 * item per row for any other value. A hidden task panel sits under each row. Tapping an item
 * highlights it, shows its point cost and fills the panel under its row with progress toward the
 * item's condition. The withdraw button runs several checks before submitting. A status-1 result
 * starts payout polling through Query. selectedPos is the shared state: it indexes items and
 * matches the integer tag of each item view.
 */
package com.lorvirel.xss.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.manager.ScreenUtil;
import com.lorvirel.xss.view.BaseActivity;
import com.lorvirel.xss.view.MainActivity;
import com.lorvirel.xss.view.custom.CustomApplication;
import com.lorvirel.xss.view.dialog.ClickAction;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wlj.wukong.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TiXianActivity extends BaseActivity {

    /**
     * 提现模块界面
     */

    private int selectedPos = -1;
    /**
     * The counters from here to ticketCount are filled by loadExchangeData and compared with an
     * item's "cond" in bindTaskView and isConditionUnmet.
     */
    private int newsCount = 0;
    private int signInDays = 0;
    private int signInStatus = 0;
    /**
     * Days counted toward unlocking: an item with suo 1 stays locked while this is below 7.
     */
    private int keepDays = 0;
    /**
     * Left margin in px of the arrow under the selected item. Rebuilds pass recall=true to
     * selectItem, which keeps this value when it is positive.
     */
    private int arrowX = 0;//箭头位置
    private int downloadCount = 0;
    private int todayPoint = 0;
    private int ticketCount = 0;
    /**
     * When true, the next build auto-selects item 0 and clears this flag. It is set again after a
     * locked item is withdrawn.
     */
    private boolean autoSelectPending = true;
    /**
     * Set when the WeChat auth request is sent, so onResume can hide the loading indicator on
     * return.
     */
    boolean waitingWxBind = false;
    /**
     * One map per exchange option, replaced in full on each successful load; list position is the
     * view tag and selectedPos.
     */
    private List<ArrayMap<String, Object>> items = new ArrayList<>();
    private int isPaid;
    /**
     * Payout polling timer; every start or stop cancels the old one and nulls the field first, so
     * at most one polls.
     */
    Timer pollTimer;
    private ATBannerView bannerView;


    /**
     * 初始化屏幕相关数据
     */
    private void initScreenMetrics() {
        if (strempty("")) {
            return;
        }
        float density = mContext.getResources().getDisplayMetrics().density;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 清除方法
     */
    private void clearSelection() {
        // Callers check selectedPos > -1 first; the tag lookup boxes selectedPos to an Integer and
        // matches the view tagged in buildItemViews.
        findViewById(R.id.tixian_view).findViewWithTag(selectedPos).findViewById(R.id.item_sel).setVisibility(View.GONE);
        findViewById(R.id.tixian_view).findViewWithTag(selectedPos).findViewById(R.id.layout_jine).setBackgroundResource(R.drawable.tixian_item_border);
        // The layout_jine tag names section and row, so "cg_view_2" gives last_cg_pos 2 and hides
        // the panel tagged "cg_task_2".
        String tag = tostring(findViewById(R.id.tixian_view).findViewWithTag(selectedPos).findViewById(R.id.layout_jine).getTag());
        int last_hd_pos = tag.contains("hd_view_") ? parseint(tag.replace("hd_view_", "")) : -1;
        int last_cg_pos = tag.contains("cg_view_") ? parseint(tag.replace("cg_view_", "")) : -1;
        int last_xz_pos = tag.contains("xz_view_") ? parseint(tag.replace("xz_view_", "")) : -1;
        if (last_hd_pos > -1) {
            findViewById(R.id.hd_tx).findViewWithTag("hd_task_" + last_hd_pos).setVisibility(View.GONE);
        }
        if (last_cg_pos > -1) {
            findViewById(R.id.cg_tx).findViewWithTag("cg_task_" + last_cg_pos).setVisibility(View.GONE);
        }
        if (last_xz_pos > -1) {
            findViewById(R.id.xz_tx).findViewWithTag("xz_task_" + last_xz_pos).setVisibility(View.GONE);
        }
        // Resets the cost display and greys the withdraw button until another item is selected.
        setText(R.id.tixian_jinbi, 0);
        ((ImageView) findViewById(R.id.tixian)).setImageResource(R.drawable.tixian_btn_hui);
        selectedPos = -1;
    }

    /**
     * 绑定任务视图
     */
    private void bindTaskView(View view, String cond_type) {
        // Reads the item at selectedPos, so selectItem must set selectedPos before calling this.
        ArrayMap<String, Object> item = items.get(selectedPos);
        setText(view, R.id.title, "提现" + item.get("jine") + "元说明：");
        setText(view, R.id.tixian_task_tip, item.get("tixian_tip"));
        ((ImageView) view.findViewById(R.id.tixian_task_ischeck)).setImageResource(parseint(item.get("is_ok")) == 1 ? R.drawable.check_ok : R.drawable.check_no);
        ProgressBar pb = (ProgressBar) view.findViewById(R.id.jindu);
        // The bar's max is the item's target; progress is set once the branch below has picked
        // which counter counts.
        pb.setMax(parseint(item.get("cond")));
        int progress = 0;
        // Each cond_type picks its progress counter and the button's text, look and action.
        if (cond_type.equals("jinbi")) {
            progress = todayPoint;
            TextView btn = (TextView) view.findViewById(R.id.btn);
            if (todayPoint >= parseint(item.get("cond"))) {
                btn.setText("已完成");
                // The no-op listener replaces an earlier one, because a row's panel is reused when
                // another item in the same row is selected.
                btn.setOnClickListener((v) -> {
                });
                btn.setBackgroundResource(R.drawable.tixian_task_btn_hui);
            } else {
                btn.setText("去赚币");
                btn.setOnClickListener((v) -> {
                    // Sends the user to the main screen's first tab and closes this screen with
                    // RESULT_OK.
                    MainActivity.switchTab(0);
                    setResult(RESULT_OK, new Intent());
                    finish();
                });
                btn.setBackgroundResource(R.drawable.tixian_task_btn);
            }
        } else if (cond_type.equals("sign")) {
            progress = signInDays;
            TextView btn = (TextView) view.findViewById(R.id.btn);
            // The sign button depends on today's sign-in status, not on days versus target.
            if (signInStatus == 1) {
                btn.setText("今日已签");
                btn.setOnClickListener((v) -> {
                });
                btn.setBackgroundResource(R.drawable.tixian_task_btn_hui);
            } else {
                btn.setText("去签到");
                btn.setOnClickListener((v) -> {
                    // Request code 1: onActivityResult closes this screen when the sign-in screen
                    // returns RESULT_OK.
                    startActivityForResult(new Intent(mContext, QianDaoActivity.class), 1);
                });
                btn.setBackgroundResource(R.drawable.tixian_task_btn);
            }
        } else if (cond_type.equals("coupon")) {
            // Coupon items keep an active button whatever the ticket count.
            progress = ticketCount;
            TextView btn = (TextView) view.findViewById(R.id.btn);
            btn.setText("领提现券");
            btn.setOnClickListener((v) -> {
                startActivityForResult(new Intent(mContext, LingQuanActivity.class), 1);
            });
            btn.setBackgroundResource(R.drawable.tixian_task_btn);
        } else if (cond_type.equals("news")) {
            progress = newsCount;
            TextView btn = (TextView) view.findViewById(R.id.btn);
            if (newsCount >= parseint(item.get("cond"))) {
                btn.setText("已完成");
                btn.setOnClickListener((v) -> {
                });
                btn.setBackgroundResource(R.drawable.tixian_task_btn_hui);
            } else {
                btn.setText("看资讯");
                btn.setOnClickListener((v) -> {
                    MainActivity.switchTab(0);
                    setResult(RESULT_OK, new Intent());
                    finish();
                });
                btn.setBackgroundResource(R.drawable.tixian_task_btn);
            }
        } else if (cond_type.equals("download")) {
            progress = downloadCount;
            TextView btn = (TextView) view.findViewById(R.id.btn);
            if (downloadCount >= parseint(item.get("cond"))) {
                btn.setText("已完成");
                btn.setOnClickListener((v) -> {
                });
                btn.setBackgroundResource(R.drawable.tixian_task_btn_hui);
            } else {
                btn.setText("去完成");
                btn.setOnClickListener((v) -> {
                });
                btn.setBackgroundResource(R.drawable.tixian_task_btn);
            }
        }
        // News counts go through AppUtils.formatCount for both current value and target; other
        // types show raw numbers.
        setText(view, R.id.tixian_task_cur_pro, cond_type.equals("news") ? AppUtils.formatCount(progress) : progress);
        setText(view, R.id.tixian_task_target, "/" + (cond_type.equals("news") ? AppUtils.formatCount(parseint(item.get("cond"))) : item.get("cond")));
        pb.setProgress(progress);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 显示任务提示弹窗
     */
    private void showTaskTipDialog(String title, String msg, String cond_type) {
        // Types not listed here, such as download, keep this label, and tapping it only closes the
        // dialog.
        String btn_text = "好的";
        if (cond_type.equals("jinbi")) btn_text = "去赚币";
        if (cond_type.equals("coupon")) btn_text = "领提现券";
        if (cond_type.equals("sign")) btn_text = "去签到";
        if (cond_type.equals("news")) btn_text = "看资讯";
        showTipsDialog(title, msg, btn_text, true, new ClickAction() {
            @Override
            public void onClick() {
                if (cond_type.equals("jinbi") || cond_type.equals("news")) {
                    MainActivity.switchTab(0);
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                if (cond_type.equals("coupon")) {
                    startActivityForResult(new Intent(mContext, LingQuanActivity.class), 1);
                }
                if (cond_type.equals("sign")) {
                    startActivityForResult(new Intent(mContext, QianDaoActivity.class), 1);
                }
            }
        });
    }


    /**
     * 构建提现项视图列表
     */
    private void buildItemViews() {
        // Rebuilds every item view from items, and is called after each successful load.
        LinearLayout hd_views = (LinearLayout) findViewById(R.id.hd_tx);
        LinearLayout cg_views = (LinearLayout) findViewById(R.id.cg_tx);
        LinearLayout xz_views = (LinearLayout) findViewById(R.id.xz_tx);
        // The containers are emptied first, because each load adds a full new set of rows.
        xz_views.removeAllViews();
        hd_views.removeAllViews();
        cg_views.removeAllViews();
        int hd_index = 0;
        int hd_line_num = 0;
        int cg_index = 0;
        int cg_line_num = 0;
        int xz_index = 0;
        int xz_line_num = 0;
        // Width for three items per row. For example, a 1080 px screen at density 3 gives (1080 -
        // 192) / 3 = 296 px. tixian_pos 3 items use the full width minus 30dp instead.
        int view_width = (getWindowManager().getDefaultDisplay().getWidth() - diptopx(64)) / 3;
        boolean first_selected = false;
        for (int i = 0; i < items.size(); i++) {
            ArrayMap<String, Object> item = items.get(i);
            View view = View.inflate(mContext, R.layout.item_tixian, null);
            // The item's index is its tag; selectItem copies it to selectedPos and the unlock
            // popup uses it to work out the row.
            view.setTag(i);
            RelativeLayout.LayoutParams leftParam = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_jine).getLayoutParams();
            leftParam.width = parseint(item.get("tixian_pos")) != 3 ? view_width : getWindowManager().getDefaultDisplay().getWidth() - diptopx(30);
            view.findViewById(R.id.layout_jine).setLayoutParams(leftParam);
            //金额
            setText(view, R.id.money, item.get("jine") + "元");
            setText(view, R.id.desc, item.get("tip"));
            view.findViewById(R.id.zg_tag).setVisibility(tostring(item.get("tip")).equals("最高") ? View.VISIBLE : View.GONE);
            // A locked item (suo 1 with keepDays below 7) hides its description and badge and
            // shows the lock icon instead.
            view.findViewById(R.id.desc).setVisibility(strempty(item.get("tip")) || (parseint(item.get("suo")) == 1 && keepDays < 7) ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.tixian_suo).setVisibility(parseint(item.get("suo")) == 1 && keepDays < 7 ? View.VISIBLE : View.GONE);
            if (item.containsKey("day_tip") && !strempty(item.get("day_tip"))) {
                setText(view, R.id.has_count, item.get("day_tip"));
                view.findViewById(R.id.has_count).setVisibility(View.VISIBLE);
            }
            //标签
            if (parseint(item.get("badge")) > 0) {
                ((ImageView) view.findViewById(R.id.badge)).setImageResource(getResources().getIdentifier("badge_" + item.get("badge"), "drawable", getPackageName()));
                view.findViewById(R.id.badge).setVisibility(parseint(item.get("suo")) == 1 && keepDays < 7 ? View.GONE : View.VISIBLE);
                setText(view, R.id.badge_txt, "今日剩" + item.get("num") + "次");
                view.findViewById(R.id.badge_txt).setVisibility(parseint(item.get("badge")) == 5 ? View.VISIBLE : View.GONE);
            }
            //加入行列表
            LinearLayout line_view_container = null;
            // tixian_pos 1 goes to the hd section, 2 to cg, and anything else to xz.
            if (parseint(item.get("tixian_pos")) == 1) {
                // Every third item opens a new row, followed at once by its hidden task panel, so
                // the panel shows under its row. Example: for five hd items, items 0–2 go in row
                // "hd_0" with panel "hd_task_0", and items 3–4 go in row "hd_1".
                if (hd_index % 3 == 0) {
                    line_view_container = new LinearLayout(mContext);
                    line_view_container.setTag("hd_" + hd_line_num);
                    line_view_container.setOrientation(LinearLayout.HORIZONTAL);
                    hd_views.addView(line_view_container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    View task_tx_view = View.inflate(mContext, R.layout.item_tixian_task, null);
                    task_tx_view.setVisibility(View.GONE);
                    task_tx_view.setTag("hd_task_" + hd_line_num);
                    hd_views.addView(task_tx_view);
                    hd_line_num++;
                } else {
                    // The row created last in this section is found by its tag; hd_line_num has
                    // already moved past it, hence the minus one.
                    line_view_container = hd_views.findViewWithTag("hd_" + (hd_line_num - 1));
                }
                // This tag ties the item to its row's panel, for use by selectItem and
                // clearSelection.
                view.findViewById(R.id.layout_jine).setTag("hd_view_" + (hd_line_num - 1));
                line_view_container.addView(view);
                hd_index++;
            } else if (parseint(item.get("tixian_pos")) == 2) {
                if (cg_index % 3 == 0) {
                    line_view_container = new LinearLayout(mContext);
                    line_view_container.setTag("cg_" + cg_line_num);
                    line_view_container.setOrientation(LinearLayout.HORIZONTAL);
                    cg_views.addView(line_view_container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    View task_tx_view = View.inflate(mContext, R.layout.item_tixian_task, null);
                    task_tx_view.setVisibility(View.GONE);
                    task_tx_view.setTag("cg_task_" + cg_line_num);
                    cg_views.addView(task_tx_view);
                    cg_line_num++;
                } else {
                    line_view_container = cg_views.findViewWithTag("cg_" + (cg_line_num - 1));
                }
                view.findViewById(R.id.layout_jine).setTag("cg_view_" + (cg_line_num - 1));
                line_view_container.addView(view);
                cg_index++;
            } else {
                // xz items each get their own row and panel.
                line_view_container = new LinearLayout(mContext);
                line_view_container.setTag("xz_" + xz_line_num);
                line_view_container.setOrientation(LinearLayout.HORIZONTAL);
                xz_views.addView(line_view_container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                View task_tx_view = View.inflate(mContext, R.layout.item_tixian_task, null);
                task_tx_view.setVisibility(View.GONE);
                task_tx_view.setTag("xz_task_" + xz_line_num);
                xz_views.addView(task_tx_view);
                xz_line_num++;
                view.findViewById(R.id.layout_jine).setTag("xz_view_" + (xz_line_num - 1));
                line_view_container.addView(view);
                xz_index++;
            }
            // Section headers show only when their section has items; set each pass, so they
            // reflect the totals after the last item.
            findViewById(R.id.huodong).setVisibility(hd_index > 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.changgui).setVisibility(cg_index > 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.xiazai).setVisibility(xz_index > 0 ? View.VISIBLE : View.GONE);

            //点击按钮事件
            view.setOnClickListener((v) -> {
                findViewById(R.id.tixian_jiesuo).setVisibility(View.GONE);
                if (parseint(item.get("suo")) == 1 && keepDays < 7) {
                    if (selectedPos > -1) {
                        clearSelection();
                    }
                    RelativeLayout.LayoutParams popupParams = (RelativeLayout.LayoutParams) findViewById(R.id.tixian_jiesuo).getLayoutParams();
                    // Popup placement: item 0 at 17dp, others at the item's left inside its row
                    // minus 46dp. Top margin is the row number times 85dp minus 21dp; for example,
                    // tag 4 is row 1, so 85 - 21 = 64dp.
                    popupParams.leftMargin = parseint(v.getTag()) == 0 ? diptopx(17) : v.getLeft() - diptopx(46);
                    popupParams.topMargin = (parseint(v.getTag()) / 3) * diptopx(85) - diptopx(21);
                    findViewById(R.id.tixian_jiesuo).setLayoutParams(popupParams);
                    ImageView img = (ImageView) findViewById(R.id.tixian_jiesuo_jiantou);
                    LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) img.getLayoutParams();
                    // Moves the popup's arrow to match the popup offset chosen above.
                    arrowParams.leftMargin = diptopx(parseint(v.getTag()) == 0 ? 25 : 81);
                    img.setLayoutParams(arrowParams);
                    findViewById(R.id.tixian_jiesuo).setVisibility(View.VISIBLE);
                    return;
                }


                selectItem(v, hd_views, cg_views, xz_views, tostring(item.get("cond_type")), false);
            });

            // During a build at most one item is selected: item 0 on a first build, or the index
            // kept in selectedPos. Re-selecting with recall=true keeps the selection and arrow
            // position across reloads.
            if (!first_selected) {
                if (selectedPos <= -1) {
                    if (autoSelectPending && i == 0) {
                        autoSelectPending = false;
                        selectItem(view, hd_views, cg_views, xz_views, tostring(item.get("cond_type")), true);
                        first_selected = true;
                        continue;
                    }
                }
                if (selectedPos > -1 && i == selectedPos) {
                    selectItem(view, hd_views, cg_views, xz_views, tostring(item.get("cond_type")), true);
                    first_selected = true;
                    continue;
                }

            }
        }
    }

    final void showWithdrawResult(String points, int status) {
        // Builds a one-off dialog from a custom layout; it cannot be dismissed by back or outside
        // taps, only by the channel view.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_xianjin);
        dialog.setCancelable(false);
        setText(window, R.id.money, points);
        setText(window, R.id.title, "提现申请成功");
        // An empty amount shows the icon instead of the money line.
        window.findViewById(R.id.ico).setVisibility(strempty(points) ? View.VISIBLE : View.GONE);
        window.findViewById(R.id.show_money).setVisibility(strempty(points) ? View.GONE : View.VISIBLE);
        RelativeLayout root = (RelativeLayout) window.findViewById(R.id.root);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        // Stretches the dialog root to the full screen height and an adapted screen width.
        params.height = ScreenUtil.getScreenHeight(mContext);
        params.width = ScreenUtil.adaptWidth(mContext, ScreenUtil.getScreenWidth(mContext));
        root.setLayoutParams(params);
        // Status picks the step picture: 3 is paid, 1 is an animated pending step, and any other
        // status shows the review step.
        if (status == 3) {
            Glide.with(mActivity).load(R.drawable.dialog_xianjin_finish).into((ImageView) window.findViewById(R.id.step));
            setText(window, R.id.showmsg, "<font color='#FC0C0C'>" + points + "元</font>已打款到微信，请查收");
            window.findViewById(R.id.showwx).setVisibility(View.VISIBLE);
            // Hides the WeChat hint three seconds after a paid dialog opens; the ticks do nothing.
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    window.findViewById(R.id.showwx).setVisibility(View.INVISIBLE);
                }
            }.start();
        } else if (status == 1) {
            Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.dialog_xianjin_step_gif).into((ImageView) window.findViewById(R.id.step));
        } else if (status != 1) {
            Glide.with(mActivity).load(R.drawable.dialog_xianjin_step_sh).into((ImageView) window.findViewById(R.id.step));
        }
        // Status 1 expects about ten seconds, any other status one to three working days; the time
        // label is hidden for paid results.
        setText(window, R.id.time, status == 1 ? "预计需10秒" : "预计需1-3个工作日");
        TextView time = (TextView) window.findViewById(R.id.time);
        LinearLayout.LayoutParams leftParam = (LinearLayout.LayoutParams) time.getLayoutParams();
        leftParam.leftMargin = diptopx(status == 1 ? 137 : 125);
        time.setLayoutParams(leftParam);
        (window.findViewById(R.id.time)).setVisibility(status == 3 ? View.GONE : View.VISIBLE);
        // Tip text by status: 1 quick payout, 2 review within working days, anything else already
        // paid.
        setText(window, R.id.tip, status == 1 ? "预计10秒内到账，请留意您的微信钱包" : status == 2 ? "我们将在1-3个工作日内审核并打款，请留意您的微信钱包" : "已打款到您的微信钱包，请查看微信零钱明细");
        // Closing reloads the screen data through onResume and stops any polling this dialog
        // started.
        window.findViewById(R.id.channel).setOnClickListener((v) -> {
            dialog.dismiss();
            onResume();
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
        });
        // Only status 1 starts polling; any running timer is cancelled first so two never poll
        // together.
        if (status == 1) {
            queryCount = 0;
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            pollTimer = new Timer();

            // Polls the payout state every 6s, starting 6s after the dialog opens. Each reply goes
            // to TiXianQueryCallback, which shows the dialog again as paid through
            // updateWithdrawState.
            pollTimer.schedule(new Query(this, points, dialog), 6000, 6000);
        }

    }

    /**
     * Reset to zero each time polling starts.
     */
    int queryCount = 0;

    /**
     * One query of the payout polling. It runs on the poll timer's thread, so the request is sent on
     * the UI thread; TiXianQueryCallback handles the reply.
     */
    static class Query extends TimerTask {
        final TiXianActivity host;
        final String points;
        final AlertDialog dialog;

        Query(TiXianActivity host, String points, AlertDialog dialog) {
            this.host = host;
            this.points = points;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            // Each tick builds a new GET request with no parameters and passes this task, its
            // points and its dialog to the callback.
            host.runOnUiThread(() -> new HttpRequest(host.mContext, new TiXianQueryCallback(this, points, dialog), "GET").execute("https://server.example/api/v2/cash/exchange/state", null));
        }
    }

    /**
     * Shows the withdrawal of these points again in the payout state the query found (3 = paid).
     * Polling stops, as the payout needs no more checks.
     */
    void updateWithdrawState(String points, int state) {
        // Any timer still running is stopped before the new dialog opens.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        AppUtils.hideLoading();
        // The state passed here is what the query found; showWithdrawResult restarts polling only
        // for status 1.
        showWithdrawResult(points, state);
    }

    /**
     * 提交提现申请
     */
    private void submitWithdraw() {
        // The loading indicator is shown here and hidden in onFinish, and also inside each error
        // branch and in onSuccess.
        AppUtils.showLoading(mContext);
        // The request body carries gate, the item's amount and sign parameters. For an amount of
        // "0.3" it is prefixed with pos=98 for download items or pos=99 otherwise. An amount of 1
        // sends "gate=wechat&amount=1&" plus the sign parameters.
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onFinish() {
                AppUtils.hideLoading();
            }

            @Override
            public void onError(ArrayMap<String, Object> map, Context context) {
                // A reply without a code becomes -1 and falls through to the default handler.
                int error_code = map.containsKey("code") ? parseint(map.get("code")) : -1;
                if (error_code == 40354) {
                    showCustomTipsDialog("提示", tostring(map.get("message")));
                    AppUtils.hideLoading();
                    return;
                }
                // Unmet item condition. The server's message is shown with the same task dialog as
                // the local check, titled from details.title when present. Download items get no
                // dialog.
                if (error_code == 40305) {
                    try {
                        if (!tostring(items.get(selectedPos).get("cond_type")).equals("download")) {
                            String title = "温馨提示";
                            if (map.containsKey("details")) {
                                ArrayMap<String, Object> error_msg = (ArrayMap<String, Object>) map.get("details");
                                if (error_msg.containsKey("title")) {
                                    title = tostring(error_msg.get("title"));
                                }
                            }
                            showTaskTipDialog(title, tostring(map.get("message")),tostring(items.get(selectedPos).get("cond_type")));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppUtils.hideLoading();
                    return;
                }
                // Needs details with vdown_id. Its button stores the id in AppConfig.vdownId,
                // switches the main screen to tab 2, refreshes user info and closes this screen.
                if (error_code == 40360) {
                    if (map.containsKey("details")) {
                        ArrayMap<String, Object> error_msg = (ArrayMap<String, Object>) map.get("details");
                        String title = "温馨提示";
                        if (error_msg.containsKey("title")) {
                            title = tostring(error_msg.get("title"));
                        }
                        if (error_msg.containsKey("vdown_id")) {
                            int vdown_id = parseint(error_msg.get("vdown_id"));
                            showTipsDialog(title, tostring(map.get("message")), "去完成", true, new ClickAction() {
                                @Override
                                public void onClick() {
                                    AppConfig.vdownId = vdown_id;
                                    MainActivity.switchTab(2);
                                    setResult(RESULT_OK, new Intent());
                                    ((CustomApplication) getApplicationContext()).refreshUserInfo();
                                    finish();
                                }
                            });
                        }
                    }
                    AppUtils.hideLoading();
                    return;
                }
                if (error_code == 40306) {
                    String title = "温馨提示";
                    if (map.containsKey("details")) {
                        ArrayMap<String, Object> details = (ArrayMap<String, Object>) map.get("details");
                        if (details.containsKey("title")) {
                            title = tostring(details.get("title"));
                        }
                    }
                    showTipsDialog(title, tostring(map.get("message")), "好的", true, null);
                    AppUtils.hideLoading();
                    return;
                }
                // Any other code goes to the default error handling.
                super.onError(map, context);
                AppUtils.hideLoading();
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                // The dialog takes amount and status from the reply; a status of 1 starts payout
                // polling.
                showWithdrawResult(tostring(map.get("amount")), parseint(map.get("status")));
                //锁定项提现后重置选中状态
                if (parseint(items.get(selectedPos).get("suo")) == 1) {
                    selectedPos = -1;
                    arrowX = 0;
                    autoSelectPending = true;
                }
                updateuser();
                // Reloads items and rebuilds the views with fresh counters.
                loadExchangeData();
                AppUtils.hideLoading();
            }
        }).execute("https://server.example/api/v2/cash/exchange", (items.get(selectedPos).get("jine").equals("0.3") ? "pos=" + (tostring(items.get(selectedPos).get("cond_type")).equals("download") ? 98 : 99) + "&" : "") + "gate=wechat&amount=" + items.get(selectedPos).get("jine") + "&" + AppUtils.getSignParams(mContext));
    }


    /**
     * recall is true when called while building views and false for a user tap.
     */
    private void selectItem(View v, LinearLayout hd_views, LinearLayout cg_views, LinearLayout xz_views, String cond_type, boolean recall) {
        // A tap starts the arrow from zero; a rebuild keeps the saved position because the new
        // views have no layout yet and getLeft would be 0.
        arrowX = recall ? arrowX > 0 ? arrowX : 0 : 0;
        String v_tag = tostring(v.findViewById(R.id.layout_jine).getTag());
        int hd_pos = v_tag.contains("hd_view_") ? parseint(v_tag.replace("hd_view_", "")) : -1;
        int cg_pos = v_tag.contains("cg_view_") ? parseint(v_tag.replace("cg_view_", "")) : -1;
        int xz_pos = v_tag.contains("xz_view_") ? parseint(v_tag.replace("xz_view_", "")) : -1;
        int lastPos = selectedPos;

        //清除上个选中
        if (selectedPos > -1) {
            clearSelection();
        }

        // Tapping the selected item again leaves it cleared, so taps toggle the selection.
        if (!recall && parseint(v.getTag()) == lastPos) {
            return;
        }

        selectedPos = parseint(v.getTag());
        v.findViewById(R.id.item_sel).setVisibility(View.VISIBLE);
        v.findViewById(R.id.layout_jine).setBackgroundResource(R.drawable.tixian_item_sel_border);
        // Items tipped "最高" show "--" instead of their point cost.
        setText(R.id.tixian_jinbi, tostring(items.get(selectedPos).get("tip")).equals("最高") ? "--" : items.get(selectedPos).get("jinbi"));
        ((ImageView) findViewById(R.id.tixian)).setImageResource(parseint(items.get(selectedPos).get("jinbi")) > parseint(AppConfig.userInfo.get("point")) ? R.drawable.tixian_btn_hui : R.drawable.tixian_btn);
        // One-time hint when the item is affordable and points equal total_point; the stored flag
        // stops it from showing again.
        if (parseint(items.get(selectedPos).get("jinbi")) <= parseint(AppConfig.userInfo.get("point")) && parseint(AppConfig.userInfo.get("point")) == parseint(AppConfig.userInfo.get("total_point")) && strempty(PreferenceStore.getInstance(mContext).getString("hasshowpoint"))) {
            findViewById(R.id.point_tip).setVisibility(View.VISIBLE);
            PreferenceStore.getInstance(mContext).putString("hasshowpoint", "1");
        }
        // Only these condition types show the progress panel; others hide it.
        boolean show_task_tx = cond_type.equals("coupon") || cond_type.equals("jinbi") || cond_type.equals("sign") || cond_type.equals("news") || cond_type.equals("download");
        if (hd_pos > -1) {
            View vv = hd_views.findViewWithTag("hd_task_" + hd_pos);
            // Measuring gives getMeasuredWidth a value even before the view has been laid out.
            v.measure(0, 0);
            ImageView jt_view = (ImageView) vv.findViewById(R.id.tixian_jiantou);
            LinearLayout.LayoutParams hd_jt_in_margin = (LinearLayout.LayoutParams) jt_view.getLayoutParams();
            // Centres the arrow under the item, offset by 18dp. For example, left 296 px and width
            // 296 px at density 3 give 296 + 148 - 54 = 390 px.
            arrowX = recall ? arrowX > 0 ? arrowX : v.getLeft() + v.getMeasuredWidth() / 2 - diptopx(18) : v.getLeft() + v.getMeasuredWidth() / 2 - diptopx(18);
            hd_jt_in_margin.leftMargin = arrowX;
            jt_view.setLayoutParams(hd_jt_in_margin);
            if (show_task_tx) {
                bindTaskView(vv, cond_type);
                vv.findViewById(R.id.show_pro).setVisibility(View.VISIBLE);
                vv.findViewById(R.id.showdesc).setVisibility(View.GONE);
                vv.setVisibility(View.VISIBLE);
            } else {
                vv.setVisibility(View.GONE);
            }
        }
        if (cg_pos > -1) {
            View vv = cg_views.findViewWithTag("cg_task_" + cg_pos);
            v.measure(0, 0);
            ImageView jt_view = (ImageView) vv.findViewById(R.id.tixian_jiantou);
            LinearLayout.LayoutParams cg_jt_in_margin = (LinearLayout.LayoutParams) jt_view.getLayoutParams();
            arrowX = recall ? arrowX > 0 ? arrowX : v.getLeft() + v.getMeasuredWidth() / 2 - diptopx(18) : v.getLeft() + v.getMeasuredWidth() / 2 - diptopx(18);
            cg_jt_in_margin.leftMargin = arrowX;
            jt_view.setLayoutParams(cg_jt_in_margin);
            if (show_task_tx) {
                bindTaskView(vv, cond_type);
                vv.findViewById(R.id.show_pro).setVisibility(View.VISIBLE);
                vv.findViewById(R.id.showdesc).setVisibility(View.GONE);
                vv.setVisibility(View.VISIBLE);
            } else {
                vv.setVisibility(View.GONE);
            }
        }
        if (xz_pos > -1) {
            View vv = xz_views.findViewWithTag("xz_task_" + xz_pos);
            v.measure(0, 0);
            ImageView jt_view = (ImageView) vv.findViewById(R.id.tixian_jiantou);
            LinearLayout.LayoutParams xz_jt_in_margin = (LinearLayout.LayoutParams) jt_view.getLayoutParams();
            // xz items use a 24dp offset instead of 18dp.
            arrowX = recall ? arrowX > 0 ? arrowX : v.getLeft() + v.getMeasuredWidth() / 2 - diptopx(24) : v.getLeft() + v.getMeasuredWidth() / 2 - diptopx(24);
            xz_jt_in_margin.leftMargin = arrowX;
            jt_view.setLayoutParams(xz_jt_in_margin);
            if (show_task_tx) {
                bindTaskView(vv, cond_type);
                vv.findViewById(R.id.show_pro).setVisibility(View.VISIBLE);
                vv.findViewById(R.id.showdesc).setVisibility(View.GONE);
                vv.setVisibility(View.VISIBLE);
            } else {
                vv.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 加载兑换数据
     */
    private void loadExchangeData() {
        // On success, the counters are set before items are replaced, because buildItemViews and
        // its selection read them.
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                isPaid = map.containsKey("map") ? parseint(map.get("is_paid")) : 0;
                newsCount = parseint(map.get("tixian_n_time"));
                signInDays = parseint(map.get("sign_in_days"));
                signInStatus = parseint(map.get("sign_in_status"));
                keepDays = parseint(map.get("tixian_keep_day"));
                downloadCount = parseint(map.get("tixian_download"));
                todayPoint = parseint(map.get("today_point"));
                ticketCount = parseint(map.get("ticket"));
                // With a bound WeChat account, the bind button becomes a no-op, its prompt is
                // hidden and the nickname is shown.
                if (parseint(map.get("has_wechat")) == 1) {
                    findViewById(R.id.bindwx).setOnClickListener((v) -> {

                    });
                    findViewById(R.id.go_wx).setVisibility(View.INVISIBLE);
                    setText(R.id.wx_username, "提现微信账号：" + map.get("nickname"));
                }
                // The old list is dropped and the server's "items" list is used whole, so it must
                // be a list of maps.
                items.clear();
                items.addAll((List<ArrayMap<String, Object>>) map.get("items"));
                buildItemViews();
                setText(R.id.caref_tip, map.get("caref_tip"));
                // The caution panel is hidden when the tip is empty.
                findViewById(R.id.tixian_tip_view).setVisibility(strempty(map.get("caref_tip")) ? View.GONE : View.VISIBLE);
            }
        }, "GET").execute("https://server.example/api/v2/cash/exchange", null);
    }


    /**
     * 判断条件是否未满足
     *
     * @return 条件未满足返回true，已满足返回false
     */
    private boolean isConditionUnmet() {
        // A target of zero or less means the item has no condition.
        int cond = parseint(items.get(selectedPos).get("cond"));
        if (cond <= 0) {
            return false;
        }

        String cond_type = tostring(items.get(selectedPos).get("cond_type"));
        // Only the flag matching the item's type can be true. For example, sign with cond 7 and
        // signInDays 5 is unmet; an unknown type counts as met.
        boolean jinbi_unmet = cond_type.equals("jinbi") && todayPoint < cond;
        boolean coupon_unmet = cond_type.equals("coupon") && ticketCount < cond;
        boolean sign_unmet = cond_type.equals("sign") && signInDays < cond;
        boolean news_unmet = cond_type.equals("news") && newsCount < cond;
        boolean download_unmet = cond_type.equals("download") && downloadCount < cond;

        return jinbi_unmet || coupon_unmet || sign_unmet || news_unmet || download_unmet;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used for the sign-in and coupon screens; their RESULT_OK is passed on
        // and this screen closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerView != null) bannerView.destroy();
        // Cancelling stops the timer thread, so no query runs after the screen is gone.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }


    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.back).setOnClickListener((v) -> finish());
        findViewById(R.id.tixian_jiesuo_go).setOnClickListener(v -> {
            findViewById(R.id.tixian_jiesuo).setVisibility(View.GONE);
        });
        findViewById(R.id.mytixianquan).setOnClickListener((v) -> {
            showTipsDialog("什么是提现券？", "提现券用于“活动提现”，可通过签到和做任务领取。", "领提现券", true, new OpenTicketAction(this));
        });
        findViewById(R.id.tixian_jilu).setOnClickListener((v) -> {
            Intent intent = new Intent(mActivity, DetailActivity.class);
            intent.putExtra("act", "tixian");
            startActivity(intent);
        });
        // The withdraw checks run in this order: user info, WeChat binding, selection, balance,
        // item condition, day notice, then submit.
        findViewById(R.id.tixian).setOnClickListener((v) -> {

            if (AppConfig.userInfo == null) return;
            if (parseint(AppConfig.userInfo.get("has_wechat")) != 1) {
                showTipsDialog("提示", "直接提现到您的微信钱包，请先绑定提现微信号", "去绑定", false, new BindWxAction(this));
                return;
            }
            if (selectedPos == -1) {
                showToast("请先选择提现金额");
                return;
            }
            if (parseint(items.get(selectedPos).get("jinbi")) > parseint(AppConfig.userInfo.get("point"))) {
                showToast("余额不足");
                return;
            }
            // Unmet download items are rejected without any dialog.
            if (isConditionUnmet()) {
                if (!tostring(items.get(selectedPos).get("cond_type")).equals("download")) {
                    showTaskTipDialog(tostring(items.get(selectedPos).get("tip")).equals("最高") ? "限时福利说明" : "提现" + items.get(selectedPos).get("jine") + "元说明", tostring(items.get(selectedPos).get("tixian_tip")), tostring(items.get(selectedPos).get("cond_type")));
                }
                return;
            }
            // A non-empty day notice blocks the withdrawal and is shown instead.
            if (!strempty(tostring(items.get(selectedPos).get("day_tixian_tip")))) {
                showTipsDialog("提示", tostring(items.get(selectedPos).get("day_tixian_tip")), "好的", true, null);
                return;
            }
            submitWithdraw();
        });
        findViewById(R.id.bindwx).setOnClickListener((v) -> {
            // Stops when WeChat is not installed; the helper is given the message to show.
            if (!AppUtils.checkWechatInstalled(mContext, false, "绑定失败，请先安装微信")) {
                return;
            }
            //调用微信授权登录
            waitingWxBind = true;
            AppUtils.showLoading(mContext);
            // nextInt(899999999) gives 0 to 899999998, so the suffix is a nine-digit number from
            // 100000000 to 999999998.
            String randomState = "wkck240607_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
            // The same state is kept in AppConfig.wxBindState and sent with the auth request.
            AppConfig.wxBindState = randomState;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = randomState;
            AppUtils.getWxApi(mContext).sendReq(req);
        });
        initScreenMetrics();
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_tixian);
        setStatusBarFullTransparent(true);
        // The status bar is transparent, so this spacer is sized to its height to push content
        // below it.
        TextView topPadding = findViewById(R.id.topheight);
        RelativeLayout.LayoutParams topPaddingParams = (RelativeLayout.LayoutParams) topPadding.getLayoutParams();
        topPaddingParams.height = getStatusBarHeight();
        topPadding.setLayoutParams(topPaddingParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (waitingWxBind) {
            waitingWxBind = false;
            AppUtils.hideLoading();
        }
        // Shows the cached profile at once, before updateuser refreshes it.
        if (AppConfig.userInfo != null) {
            setProFile(AppConfig.userInfo);
        }
        updateuser();
        // Reloads every resume, so returning from sign-in, coupon or WeChat screens rebuilds the
        // items with current counters.
        loadExchangeData();
    }


    @Override
    protected void setProFile(ArrayMap<String, Object> info) {
        if (info != null) {
            // The balance is read from AppConfig.userInfo rather than from info.
            setText(R.id.money, "≈" + AppConfig.userInfo.get("balance") + "元");
            // Points of 1,000,000 or more are shown in units of ten thousand by integer division;
            // for example, 1,234,567 shows as 123万+.
            setText(R.id.jinbi, parseint(info.get("point")) >= 1000000 ? (parseint(info.get("point")) / 10000) + "万+" : tostring(info.get("point")));
            setText(R.id.tixianquan, info.get("ticket"));
        }
    }


}
