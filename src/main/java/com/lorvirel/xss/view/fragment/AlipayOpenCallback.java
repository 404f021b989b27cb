/*
 * Takes the "url" value from a successful response, parses it and starts an ACTION_VIEW activity
 * for it in a new task. If anything throws, a toast asks the user to install Alipay.
 */
package com.lorvirel.xss.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.ArrayMap;

import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.util.AppUtils;

class AlipayOpenCallback extends HttpCallback {
    final TaskFragment fragment;

    AlipayOpenCallback(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> data) {
        try {
            Uri uri = Uri.parse(fragment.toStringSafe(data.get("url")));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setFlags replaces every flag on the intent with NEW_TASK alone. When no app can view
            // the URI, startActivity throws and the catch shows the toast.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivity(intent);
        } catch (Exception e) {
            AppUtils.showToast(fragment.activity, "请先安装支付宝App");
        }
    }
}
