package com.lorvirel.xss.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string store kept across launches, on SharedPreferences. Safe to use from any thread.
 */
public class PreferenceStore {

    /** Key of the sign-in token (the session). */
    public static final String TOKEN = "token";
    /** Name of the SharedPreferences file. */
    public static final String FILE = "app_store";

    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The store of the app that context belongs to (the system keeps one SharedPreferences per name). */
    public static PreferenceStore getInstance(Context context) {
        // The application context, so the store does not hold a screen. Falls back to the given
        // context when it has none.
        Context app = context.getApplicationContext();
        return new PreferenceStore(app != null ? app : context);
    }

    /** The value, or "" when the key is absent. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background. A getString right after already returns the new
        // value.
        prefs.edit().putString(key, value).apply();
    }

    public void delete(String key) {
        prefs.edit().remove(key).apply();
    }
}
