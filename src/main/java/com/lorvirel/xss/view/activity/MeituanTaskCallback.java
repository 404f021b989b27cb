package com.lorvirel.xss.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.ArrayMap;

import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.util.AppUtils;

/**
 * Opens the URL of the reply (the Meituan task). If the URL fails to parse or no app can handle it, asks the
 * user to install Meituan.
 */
class MeituanTaskCallback extends HttpCallback {
    final LingQuanActivity activity;

    MeituanTaskCallback(LingQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> data) {
        try {
            // A bad URL or the lack of an app to handle it both fall through to the catch.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.tostring(data.get("url"))));
            // The target opens in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any failure shows this install prompt, whatever its cause.
            AppUtils.showToast(activity.mActivity, "请先安装美团App");
        }
    }
}
