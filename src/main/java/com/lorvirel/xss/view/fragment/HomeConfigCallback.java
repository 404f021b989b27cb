/*
 * On a successful request, clears the global red-rain and dialog flags, asks the home fragment to
 * refresh its rain state, then dismisses the dialog it was given.
 */
package com.lorvirel.xss.view.fragment;

import android.app.AlertDialog;
import android.util.ArrayMap;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;

class HomeConfigCallback extends HttpCallback {
    final HomeFragment fragment;
    final AlertDialog dialog;

    HomeConfigCallback(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> data) {
        // Both flags are cleared before the refresh, so the refresh already runs with them off.
        AppConfig.redRainShowing = false;
        AppConfig.dialogShowing = false;
        fragment.refreshRainState();
        dialog.dismiss();
    }
}
