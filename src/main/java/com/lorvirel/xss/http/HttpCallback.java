package com.lorvirel.xss.http;

import android.content.Context;
import android.util.ArrayMap;
import android.widget.Toast;

/**
 * Reply handler of an HttpRequest. Every method has a default, so a subclass overrides only what it
 * needs. All of them run on the UI thread.
 * <p>
 * It declares no other members: anonymous subclasses call their outer class's helpers unqualified.
 */
public class HttpCallback {

    /** The server answered with success; the map is the reply's data. */
    public void onSuccess(ArrayMap<String, Object> data) {
    }

    /** No usable reply (network failure or a reply that is not JSON). */
    public void onError() {
    }

    /** The server answered with a failure: the whole reply {code, message, ...}. Shows the message. */
    public void onError(ArrayMap<String, Object> reply, Context context) {
        // A null reply shows nothing.
        Object message = reply == null ? null : reply.get("message");
        // Nothing is shown when the message is missing or empty.
        if (context != null && message != null && !String.valueOf(message).isEmpty()) {
            // The application context is used when there is one, so the toast does not depend on a
            // finishing activity.
            Context app = context.getApplicationContext();
            Toast.makeText(app != null ? app : context, String.valueOf(message), Toast.LENGTH_SHORT).show();
        }
    }

    /** Called last, after any of the above. */
    public void onFinish() {
    }
}
