/*
 * Closes the score dialog on every reply, so a failed report still leaves the screen.
 */
package com.lorvirel.xss.view.dialog;

import android.content.Context;
import android.util.ArrayMap;

import com.lorvirel.xss.http.HttpCallback;

/**
 * 得分弹窗关闭：上报(18)之后关闭弹窗，成功失败都关闭
 */
class CloseCallback extends HttpCallback {

    final DeiFenDialog dialog;

    CloseCallback(DeiFenDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> data) {
        close();
    }

    @Override
    public void onError() {
        close();
    }

    @Override
    public void onError(ArrayMap<String, Object> reply, Context context) {
        close();
    }

    private void close() {
        dialog.finish();
        // Runs after finish; RewardDialog then clears AppConfig.dialogShowing and calls its stored
        // listener once, dropping it so a second close calls nothing.
        RewardDialog.getInstance().onDialogClosed();
    }
}
