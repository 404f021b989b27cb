package com.lorvirel.xss.view.custom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.bytedance.sdk.dp.DPSdk;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.manager.AdSdkManager;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.update.UpdateChecker;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.util.ConfigHelper;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. It keeps AppConfig.isLogin in step with the sign-in token in PreferenceStore,
 * loads the remote settings once, and tracks the activity on top.
 */
public class CustomApplication extends Application {

    /** Live activities, the one on top last. */
    private static final List<Activity> activities = new ArrayList<>();
    /** The user left the app for a page of our own (e.g. an ad's landing page): no start ad on return. */
    private static volatile boolean appFlag;
    /** An ad is on screen. */
    private static volatile boolean adShowing;

    /** Kept here: SharedPreferences holds its listeners weakly. */
    private SharedPreferences.OnSharedPreferenceChangeListener tokenListener;
    /** The remote settings are in, or their request failed (the defaults stand). */
    private boolean settingsDone;
    /** What waits for the remote settings (afterSettings). */
    private final List<Runnable> settingsWaiters = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigHelper.init(this);
        AdSdkManager.init(this);
        new BDAdConfig.Builder().setAppsid("YOUR_BAIDU_APP_ID").build(this).init();
        DPSdk.init(this);
        SpeechVoiceSdk.init(this);
        registerActivityLifecycleCallbacks(new Tracker());
        // This is set from the token already stored, before any later change can be reported.
        AppConfig.isLogin = !AppUtils.isEmpty(PreferenceStore.getInstance(this).getString(PreferenceStore.TOKEN));
        // The listener fires on every write to the file, and only TOKEN changes matter here.
        tokenListener = (prefs, key) -> {
            if (!PreferenceStore.TOKEN.equals(key)) return;
            AppConfig.isLogin = !AppUtils.isEmpty(PreferenceStore.getInstance(this).getString(PreferenceStore.TOKEN));
            // Signing in fetches the user's info and signing out drops it.
            if (AppConfig.isLogin) refreshUserInfo();
            else AppConfig.userInfo = null;
        };
        getSharedPreferences(PreferenceStore.FILE, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(tokenListener);
        // Posted, so that the first request goes out once the start is done (and the host override is set).
        new Handler(Looper.getMainLooper()).post(() -> {
            loadSettings();
            refreshUserInfo();
        });
    }

    /** The remote settings, read once into AppConfig. */
    private void loadSettings() {
        new HttpRequest(this, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // A missing key reads as false.
                AppConfig.useCpuSdk = flag(data.get("use_cpu_sdk"));
                AppConfig.useCustomNews = flag(data.get("use_custom_news"));
                AppConfig.hideVideo = flag(data.get("hide_video"));
                AppConfig.adEnabled = flag(data.get("ad_enabled"));
                // A missing text becomes empty rather than the word "null".
                AppConfig.fanbeiText = data.get("fanbei_text") == null ? "" : String.valueOf(data.get("fanbei_text"));
                Object style = data.get("thumb_style");
                // Anything but a number, numeric text included, gives style 0.
                AppConfig.thumbStyle = style instanceof Number ? ((Number) style).intValue() : 0;
            }

            @Override
            public void onError(ArrayMap<String, Object> reply, Context context) {
                // Settings stay at their defaults; nothing is shown.
            }

            @Override
            public void onFinish() {
                // This is marked done before the waiters run. An afterSettings call from inside a
                // waiter then runs at once instead of adding to the list being walked.
                settingsDone = true;
                for (Runnable action : settingsWaiters) action.run();
                settingsWaiters.clear();
            }
        }, "GET").execute("https://server.example/api/v2/app/config", null);
    }

    /** Runs the action once the remote settings are in or their request failed; at once when that is past. */
    public void afterSettings(Runnable action) {
        if (settingsDone) action.run();
        else settingsWaiters.add(action);
    }

    /**
     * True for true, a nonzero number, or the exact texts "1" and "true". Everything else is
     * false, null included.
     */
    private static boolean flag(Object v) {
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        return "1".equals(String.valueOf(v)) || "true".equals(String.valueOf(v));
    }

    /** Fetches the user's info into AppConfig.userInfo (signed in only). */
    public void refreshUserInfo() {
        new UpdateChecker(this, null).update();
    }

    /** The activity on top (the last one resumed that is still alive), or null when there is none. */
    public static Activity getActivity() {
        // Every access to the list holds its lock.
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /** Marks that the app is being left for one of its own pages, so the return is not a new start. */
    public static void setAppFlag(Context context, boolean value) {
        appFlag = value;
    }

    /** Marks that an ad is (or is no longer) on screen. */
    public static void setAdShowing(Context context, boolean value) {
        adShowing = value;
    }

    private static class Tracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (activities) {
                // Removing first keeps each activity in the list once and moves it to the end.
                activities.remove(activity);
                activities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resuming brings an activity back to the top, for example on return from the one
            // above it.
            synchronized (activities) {
                activities.remove(activity);
                activities.add(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activities) {
                // A destroyed activity leaves the list, so getActivity never returns it.
                activities.remove(activity);
            }
        }
    }
}
