package com.lorvirel.xss.manager;

import android.content.Context;

import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;

/**
 * Reports an app event (by id, e.g. 18 = reward pop-up closed) to the server.
 */
public class DataSync {

    private static final DataSync INSTANCE = new DataSync();

    public static DataSync getInstance() {
        return INSTANCE;
    }

    /** POSTs the event; cb (may be null) gets the reply like any HttpRequest callback. */
    public void sync(Context context, int eventId, HttpCallback cb) {
        // A POST with one form field; for example, event 18 sends "type=18". No timeout is given,
        // so the 15 s default applies.
        new HttpRequest(context, cb).execute("https://server.example/api/v2/data/sync", "type=" + eventId);
    }
}
