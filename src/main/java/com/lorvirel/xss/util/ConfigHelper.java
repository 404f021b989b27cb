package com.lorvirel.xss.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept across launches, reachable without a Context. CustomApplication opens it at the
 * start; before that it reads as empty and drops writes.
 */
public class ConfigHelper {

    private static final ConfigHelper INSTANCE = new ConfigHelper();
    /**
     * volatile, so a store opened by init on one thread is seen by the others.
     */
    private volatile SharedPreferences prefs;

    public static ConfigHelper getInstance() {
        return INSTANCE;
    }

    /** Opens the store; called by CustomApplication.onCreate. */
    public static void init(Context context) {
        INSTANCE.prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Read once into a local, so the null check and the use see the same value.
        SharedPreferences p = prefs;
        return p == null ? "" : p.getString(key, "");
    }

    public void putString(String key, String value) {
        SharedPreferences p = prefs;
        if (p != null) p.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        SharedPreferences p = prefs;
        return p == null ? def : p.getBoolean(key, def);
    }
}
