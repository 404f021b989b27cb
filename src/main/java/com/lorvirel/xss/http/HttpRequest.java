package com.lorvirel.xss.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.storage.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request to the app's server. The reply is JSON {code, message, data}: code 0 (or 200) is
 * success, and the callback gets data (when data is an object) or else the whole reply. Any other
 * code goes to onError(reply, context); no usable reply goes to onError(). JSON objects become
 * ArrayMap&lt;String,Object&gt;, arrays ArrayList, whole numbers Integer (or Long). Callbacks run on the
 * UI thread; the request itself runs on a worker thread, so it may be started from any thread.
 */
public class HttpRequest {

    /**
     * This pool is separate from the one in ThreadUtils. Its daemon threads never keep the process
     * alive.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http");
        t.setDaemon(true);
        return t;
    });
    /**
     * Applied separately to connecting and to reading, so one request can take up to twice this
     * long.
     */
    private static final int DEFAULT_TIMEOUT = 15000;

    private final Context context;
    private final HttpCallback callback;
    private final String method;
    private final boolean quietReply;
    private final boolean quietNetwork;

    /** A POST request. cb may be null. */
    public HttpRequest(Context ctx, HttpCallback cb) {
        this(ctx, cb, "POST");
    }

    public HttpRequest(Context ctx, HttpCallback cb, String method) {
        this(ctx, cb, method, false, false);
    }

    /**
     * quietReply: a failure reply is not passed on (no message is shown);
     * quietNetwork: a network failure is not passed on.
     */
    public HttpRequest(Context ctx, HttpCallback cb, String method, boolean quietReply, boolean quietNetwork) {
        this.context = ctx;
        this.callback = cb;
        // "get" works the same as "GET", and a null method means POST.
        this.method = method == null ? "POST" : method.toUpperCase();
        this.quietReply = quietReply;
        this.quietNetwork = quietNetwork;
    }

    /** Sends url with params, a form string "k=v&k2=v2" or null. */
    public void execute(String url, String params) {
        execute(url, params, null);
    }

    /** As execute(url, params), with a timeout in milliseconds (a number as text). */
    public void execute(String url, String params, String timeout) {
        int ms = DEFAULT_TIMEOUT;
        try {
            // Blank or non-numeric text falls back to 15000. "0" means no timeout in
            // HttpURLConnection. A negative value makes setConnectTimeout throw, which ends in
            // onError().
            if (timeout != null) ms = Integer.parseInt(timeout.trim());
        } catch (NumberFormatException ignored) {
        }
        final int timeoutMs = ms;
        // The token is read on the caller's thread when execute is called, so a later sign-in or
        // sign-out does not change this request.
        final String token = context == null ? "" : PreferenceStore.getInstance(context).getString(PreferenceStore.TOKEN);
        POOL.execute(() -> run(url, params, timeoutMs, token));
    }

    private void run(String url, String params, int timeoutMs, String token) {
        Object reply;
        try {
            // Any failure becomes null and so reaches onError(): a bad URL, the network, an error
            // status with no body, or text that is not JSON.
            reply = parse(send(url, params, timeoutMs, token));
        } catch (Exception e) {
            reply = null;
        }
        // With no callback, the request is still sent and its reply is dropped.
        if (callback == null) return;
        final Object result = reply;
        new Handler(Looper.getMainLooper()).post(() -> deliver(result));
    }

    private String send(String url, String params, int timeoutMs, String token) throws IOException {
        String body = encode(params);
        String target = withHost(url);
        boolean get = "GET".equals(method);
        // For GET, the encoded form goes into the query, joined with "&" when the URL already has
        // one.
        if (get && !body.isEmpty()) target += (target.contains("?") ? "&" : "?") + body;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            if (token != null && !token.isEmpty()) conn.setRequestProperty("Authorization", "Bearer " + token);
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            // Bodies of 4xx and 5xx replies are still read, so the server's JSON failure reply
            // reaches onError(reply, context).
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // For example, an error status whose error stream is null.
            if (in == null) throw new IOException("HTTP " + status);
            try (InputStream is = in) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = is.read(b)) != -1; ) buf.write(b, 0, n);
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    private void deliver(Object reply) {
        // When the activity is finishing or destroyed, nothing is delivered, not even onFinish().
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) return;
        try {
            if (!(reply instanceof ArrayMap)) {
                if (!quietNetwork) callback.onError();
                return;
            }
            @SuppressWarnings("unchecked")
            ArrayMap<String, Object> map = (ArrayMap<String, Object>) reply;
            Object code = map.get("code");
            // A missing code counts as success. Numeric and string codes compare alike: 0 and "0"
            // both match, but 0.0 gives "0.0" and does not.
            String codeText = code == null ? "0" : String.valueOf(code);
            if ("0".equals(codeText) || "200".equals(codeText)) {
                Object data = map.get("data");
                if (data instanceof ArrayMap) {
                    @SuppressWarnings("unchecked")
                    ArrayMap<String, Object> dataMap = (ArrayMap<String, Object>) data;
                    // The reply's top-level message is copied into data when data has none, so
                    // onSuccess can read it.
                    if (!dataMap.containsKey("message") && map.containsKey("message")) dataMap.put("message", map.get("message"));
                    callback.onSuccess(dataMap);
                } else {
                    // When data is not an object (an array, a string, or missing), onSuccess gets
                    // the whole reply.
                    callback.onSuccess(map);
                }
            } else if (!quietReply) {
                callback.onError(map, context);
            }
        } finally {
            // Runs after every outcome that gets this far, including the quiet ones and a callback
            // that throws.
            callback.onFinish();
        }
    }

    /** Puts AppConfig.serverHost in place of the URL's scheme and host, when it is set. */
    static String withHost(String url) {
        String host = AppConfig.serverHost;
        if (host == null || host.isEmpty() || url == null) return url;
        while (host.endsWith("/")) host = host.substring(0, host.length() - 1);
        int schemeEnd = url.indexOf("://");
        // A url with no "://" is sent unchanged.
        if (schemeEnd < 0) return url;
        int pathStart = url.indexOf('/', schemeEnd + 3);
        return host + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    /** URL-encodes each key and value of "k=v&k2=v2". */
    private static String encode(String params) throws IOException {
        if (params == null || params.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        // Pairs split on every "&", so a value cannot contain one. Only the first "=" splits key
        // from value. For example, "a=1 2&b=x=y" becomes "a=1+2&b=x%3Dy". Input that is already
        // encoded gets encoded again ("%" becomes "%25").
        for (String pair : params.split("&")) {
            // Empty pairs from "&&" or a trailing "&" are dropped, and a pair with no "=" is sent
            // as "k=".
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(k, "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
        }
        return sb.toString();
    }

    /** JSON text to ArrayMap / ArrayList / Integer / Long / Double / String / Boolean / null. */
    static Object parse(String json) throws JSONException {
        // Only the first JSON value is read, and any trailing text is ignored. Empty text throws.
        // Anything other than an object ends in onError().
        return convert(new JSONTokener(json.trim()).nextValue());
    }

    private static Object convert(Object v) throws JSONException {
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            ArrayMap<String, Object> map = new ArrayMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                // Nested values are converted recursively, and a JSON null becomes a null map
                // value.
                map.put(k, convert(o.get(k)));
            }
            return map;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            ArrayList<Object> list = new ArrayList<>(a.length());
            for (int i = 0; i < a.length(); i++) list.add(convert(a.get(i)));
            return list;
        }
        return v;
    }
}
