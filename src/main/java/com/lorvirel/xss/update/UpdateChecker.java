package com.lorvirel.xss.update;

import android.content.Context;
import android.util.ArrayMap;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;

/**
 * Fetches the signed-in user's info (uuid, point, balance, ...), keeps it in AppConfig.userInfo and
 * passes it on to the callback. Signed out, it clears AppConfig.userInfo and asks nothing.
 */
public class UpdateChecker {

    private final Context context;
    private final HttpCallback callback;

    /** callback may be null. */
    public UpdateChecker(Context context, HttpCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void update() {
        // Signed out: the cached info is dropped and no callback method runs, not even onFinish.
        if (!AppConfig.isLogin) {
            AppConfig.userInfo = null;
            return;
        }
        new HttpRequest(context, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // Cached before the callback runs, so the callback can already read
                // AppConfig.userInfo.
                AppConfig.userInfo = data;
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError() {
                // Errors leave AppConfig.userInfo as it was.
                if (callback != null) callback.onError();
            }

            @Override
            public void onError(ArrayMap<String, Object> reply, Context ctx) {
                if (callback != null) callback.onError(reply, ctx);
            }

            @Override
            public void onFinish() {
                if (callback != null) callback.onFinish();
            }
        }, "GET").execute("https://server.example/api/v2/user/info", null);
    }
}
