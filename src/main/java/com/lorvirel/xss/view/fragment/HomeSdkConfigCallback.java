/*
 * On a successful request, clears the global red-rain and dialog flags, has the SDK home fragment
 * reload its red rain, then dismisses the given dialog.
 */
package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;
import android.util.ArrayMap;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;

class HomeSdkConfigCallback extends HttpCallback {
    final HomeSdkFragment fragment;
    final AlertDialog dialog;

    HomeSdkConfigCallback(HomeSdkFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> data) {
        // Both flags are reset before loadRedRain so the reload starts with them off.
        AppConfig.redRainShowing = false;
        AppConfig.dialogShowing = false;
        fragment.loadRedRain();
        dialog.dismiss();
    }
}
