package com.lorvirel.xss.view.activity;

import android.app.AlertDialog;
import android.util.ArrayMap;

import com.lorvirel.xss.http.HttpCallback;

// 查询状态的回调
 class TiXianQueryCallback extends HttpCallback {
    final String points;
    final TiXianActivity.Query owner;
    final AlertDialog dialog;

    TiXianQueryCallback(TiXianActivity.Query query,String points,AlertDialog alertDialog) {
        this.owner = query;
        this.points = points;
        this.dialog = alertDialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> map) {
        // 状态为 3 或已查询过一次时结束查询
        if (this.owner.host.parseint(map.get("state")) == 3 || this.owner.host.queryCount >= 1) {
            // Marks the withdrawal of these points finished and closes the waiting dialog. This
            // runs once per qualifying reply, so it may run again if the timer fires before
            // cancel.
            this.owner.host.updateWithdrawState(this.points,3);
            this.dialog.dismiss();
        }
        // The counter rises on every reply, so after two replies the timer is stopped whatever the
        // state was.
        this.owner.host.queryCount++;
        // The null check keeps a second cancel from running once the timer has already been
        // cleared.
        if (this.owner.host.queryCount >= 2 && this.owner.host.pollTimer != null) {
            this.owner.host.pollTimer.cancel();
            this.owner.host.pollTimer = null;
        }
    }
}
