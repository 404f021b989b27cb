/*
 * On a successful request, passes the response map and the type saved at construction to the task
 * fragment's trial dialog.
 */
package com.lorvirel.xss.view.fragment;

import android.util.ArrayMap;

import com.lorvirel.xss.http.HttpCallback;

class TaskResultCallback extends HttpCallback {
    final TaskFragment fragment;
    final int type;

    TaskResultCallback(TaskFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> data) {
        fragment.showTrialDialog(type, data);
    }
}
