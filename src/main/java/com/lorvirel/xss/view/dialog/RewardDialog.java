package com.lorvirel.xss.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.xss.config.AppConfig;

/**
 * 奖励弹窗：打开 DeiFenDialog，关闭时回调
 */
public class RewardDialog {

    /**
     * One shared instance holds the listener of the dialog now open.
     */
    private static final RewardDialog instance = new RewardDialog();

    private RewardDialogListener listener;

    public static RewardDialog getInstance() {
        return instance;
    }

    public void show(Context context, int fanbei, int coin, float suipian, int coupon, String ticket, String tip, RewardDialogListener listener) {
        // A second show before a close replaces the listener, and only the latest one is told.
        this.listener = listener;
        // This is cleared again in onDialogClosed.
        AppConfig.dialogShowing = true;
        Intent intent = new Intent(context, DeiFenDialog.class);
        intent.putExtra("fb_num", fanbei);
        intent.putExtra("jinbi", coin);
        intent.putExtra("suipian", suipian);
        intent.putExtra("tixianquan", coupon);
        intent.putExtra("ticket", ticket);
        intent.putExtra("tip", tip);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * As show, for a reward that was raised after it was given: coin and coupon are the totals
     * shown; baseCoin and baseCoupon are the part given before the raise (raised tells that there is one).
     */
    public void showWithTask(Context context, int fanbei, int coin, float suipian, int coupon, String ticket, String tip, RewardDialogListener listener,
                             boolean raised, int baseCoin, int baseCoupon) {
        show(context, fanbei, coin, suipian, coupon, ticket, tip, listener);
    }

    /** DeiFenDialog has closed (its CloseCallback calls this). */
    public void onDialogClosed() {
        AppConfig.dialogShowing = false;
        RewardDialogListener closed = listener;
        // The listener is cleared before the call, so a listener that opens another dialog keeps
        // that dialog's listener. Each listener is told at most once.
        listener = null;
        if (closed != null) {
            closed.onClose();
        }
    }

    public static class RewardDialogListener {
        public void onClose() {
        }
    }
}
