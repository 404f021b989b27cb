// Stand-in for the app's API server, which cannot be had. A plain HTTP server on the JDK's
// com.sun.net.httpserver, bound to 127.0.0.1 on a free port. It answers every path the app calls
// (whatever the host; the app's host override sends only path and query here) with HTTP 200 and
// {"code":..., "message":..., "data":...}; code 200 is success, other codes are the errors the
// screens handle. Everything comes from one in-memory user and the seed file beside this class
// (seed.json): rewards add to the user from the seed's amounts, withdrawals take the user's points.
// No network beyond 127.0.0.1.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Serves the app's JSON API from memory. handle() merges the query and a POST body into one
 * parameter map, then under the object's lock sets the session flag and sends the request to
 * dispatch(), which picks a handler by exact path. Handlers read amounts and limits from the seed
 * and change three things: the user map, the per-user state map (counters, cooldowns and the
 * done() set), and the tickets map. A ticket is issued on one path and redeemed on a later one,
 * stamped with now(), so play times and cooldowns can be moved with advanceClock(). A handler's
 * result, or a thrown Failure, becomes the reply envelope.
 */
public final class ApiServer {
    /** The reply code that means success. */
    public static final int OK = 200;
    /** Error codes. The four 403xx/40354 ones are those the withdrawal screen handles. */
    public static final int ERR_BAD_REQUEST = 40000;
    public static final int ERR_LOGIN = 40100;
    /**
     * Returned when a one-time claim or a daily count is already used up, e.g. a second POST for a
     * download task that is already in done().
     */
    public static final int ERR_ALREADY_DONE = 40301;
    /**
     * Returned while a cooldown is still running, when the next ring is not a red envelope, and
     * when the help round has not started or has run out of time.
     */
    public static final int ERR_NOT_YET = 40302;
    /**
     * Returned when a barrier level is not reached, a row's prerequisite key is missing from
     * state, today's coins are below a row's point_goal, or a withdrawal condition is unmet.
     */
    public static final int ERR_CONDITION = 40305;
    /**
     * Returned by withdraw() when WeChat is not bound or no withdrawals are left today; the reply
     * carries a details map with a title.
     */
    public static final int ERR_LIMIT = 40306;
    /**
     * Returned when a ticket is missing, was never issued, was already removed, or has the wrong
     * kind or id.
     */
    public static final int ERR_TICKET = 40310;
    /**
     * Returned by withdraw() for an amount no exchange item has, and when the user has too few
     * points.
     */
    public static final int ERR_POINTS = 40354;
    /**
     * Returned by withdraw() when the unmet condition is downloads; details.vdown_id names the
     * task to open.
     */
    public static final int ERR_DOWNLOAD = 40360;
    /**
     * Returned for an unknown path, task id or barrier level.
     */
    public static final int ERR_NOT_FOUND = 40400;

    /**
     * handle() answers this path with the raw image bytes before any parsing, and share() gives it
     * as img_url.
     */
    private static final String PNG_PATH = "/static/share.png";

    private final HttpServer http;
    /**
     * Built once by makePng() in the constructor and sent unchanged on every image request.
     */
    private final byte[] png;
    /**
     * Source of login tokens and of the random suffix on ticket strings.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * The parsed seed file. reset() reads the file again, so changes made through seed() last only
     * until then.
     */
    private Map<String, Object> seed;
    /**
     * Starts as a shallow copy of the seed's user object, plus token and balance. Replies get it
     * through copy(), so a reply never shares this map.
     */
    private Map<String, Object> user;
    /** Per-user server-side state that is not part of the user info reply. */
    private Map<String, Object> state;
    /** Whether the request being answered carries a session token (Authorization header). */
    private boolean session;
    /**
     * Ticket string to its record: kind, id, issue time "at" (from now()), and for doubling
     * tickets the coin and coupon to pay again.
     */
    private final Map<String, Map<String, Object>> tickets = new HashMap<>();
    /**
     * Milliseconds added to the system time by now(). Only advanceClock() raises it, and reset()
     * sets it back to 0.
     */
    private long clockOffset;
    /**
     * Makes each ticket string distinct. reset() leaves it as it is, so ticket numbers keep rising
     * across resets.
     */
    private int ticketSeq;

    /**
     * reset() runs before the context is created, so seed, user and state are set before any
     * request can reach handle().
     */
    private ApiServer(HttpServer http) throws IOException {
        this.http = http;
        this.png = makePng();
        reset();
        http.createContext("/", this::handle);
        // Requests run on a cached pool of daemon threads, so serving alone does not keep the JVM
        // alive. handle() still runs every dispatch one at a time under the object lock.
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static ApiServer start() {
        // Port 0 lets the system choose a free port, and backlog 0 means the system default.
        // start() is called only after the constructor has set everything up.
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            ApiServer server = new ApiServer(http);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API stand-in", e);
        }
    }

    public int port() {
        // The port that was actually bound, read back from the server address, since 0 was asked
        // for.
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        // Also used to make the share link, the share image and relative help avatars absolute.
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges that are still open.
        http.stop(0);
    }

    /** The live user map (the user info reply's fields). Tests may read or set its values. */
    public synchronized Map<String, Object> user() {
        // Hands out the map itself, not a copy, so values set through it show in the next user
        // info reply.
        return user;
    }

    /** Back to the seed's user: values, tasks, tickets and clock. */
    public synchronized void reset() {
        // The seed is read from disk again, the token is cleared, and a new state map drops the
        // done() set, all counters and all cooldowns. refreshBalance() then recomputes the balance
        // from the seed's points.
        seed = loadSeed();
        user = new LinkedHashMap<>(map(seed.get("user")));
        user.put("token", "");
        state = new HashMap<>();
        tickets.clear();
        clockOffset = 0;
        refreshBalance();
    }

    /** Moves the server's clock forward, for cooldowns and play times. */
    public synchronized void advanceClock(long seconds) {
        // Seconds become milliseconds here. For example, advanceClock(60) makes a cooldown that
        // had 30 s left read as over.
        clockOffset += seconds * 1000L;
    }

    /** The live seed (reloaded by reset()). Tests may set its values. */
    public synchronized Map<String, Object> seed() {
        return seed;
    }

    /** How many times a reporting request was received, by its key (e.g. "sync_18" for /api/v2/data/sync type=18). */
    public synchronized long seen(String key) {
        // Counters are kept by mark() under "seen_" plus the key; a key never received gives 0.
        return num(state.get("seen_" + key));
    }

    public static void main(String[] args) throws InterruptedException {
        // The server's threads are daemons, so joining the current thread is what keeps the
        // process alive after the URL is printed.
        ApiServer server = start();
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** A reply that is not a success. */
    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final Map<String, Object> details;

        Failure(int code, String message, Map<String, Object> details) {
            super(message);
            this.code = code;
            this.details = details;
        }
    }

    private static Failure fail(int code, String message) {
        // Returns instead of throwing, so callers write "throw fail(...)" and the compiler sees
        // that the branch ends.
        return new Failure(code, message, null);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            // The image path is answered before anything else, so it never goes through dispatch
            // or the lock.
            if (PNG_PATH.equals(path)) {
                send(ex, "image/png", png);
                return;
            }
            // The query is parsed first and the POST body after it, so a body field replaces a
            // query field of the same name.
            Map<String, String> params = new HashMap<>();
            parseForm(uri.getRawQuery(), params);
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            if (post) {
                byte[] body = readAll(ex.getRequestBody());
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            // The session flag is a field set per request, so it is set and read by dispatch
            // inside the same lock that guards user, state and tickets.
            synchronized (this) {
                try {
                    session = ex.getRequestHeaders().getFirst("Authorization") != null;
                    Object data = dispatch(path, post, params);
                    reply.put("code", OK);
                    reply.put("message", "ok");
                    reply.put("data", data);
                } catch (Failure f) {
                    reply.put("code", f.code);
                    reply.put("message", f.getMessage());
                    reply.put("data", null);
                    if (f.details != null) {
                        reply.put("details", f.details);
                    }
                }
            }
            send(ex, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            // Any other runtime exception, such as a bad number or a wrong type in the seed, is
            // answered as code 50000 with the exception's text as message.
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", 50000);
            reply.put("message", String.valueOf(e));
            reply.put("data", null);
            send(ex, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            // Runs on every path, including after an IOException while sending.
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // Always HTTP 200 with the exact body length, so the body must be these bytes in full.
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until the stream reports no more bytes, so a body without a declared length is
        // still read whole.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Example: "a=1&&b&c=x%20y" gives a="1", b="" and c="x y"; the empty pair is skipped, and a
     * later duplicate key overwrites an earlier one.
     */
    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            // A '+' becomes a space. A malformed escape makes URLDecoder throw, and the raw text
            // is then kept as it is.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ------------------------------------------------------------------ dispatch

    private Object dispatch(String path, boolean post, Map<String, String> p) {
        // Only exact paths match. Where a case tests post, GET and POST do different things; every
        // other path answers both methods the same way.
        switch (path) {
            // sign-in, user, settings
            case "/api/v2/user/wxlogin": return wxLogin(p);
            case "/api/v2/user/info": return userInfo();
            case "/api/v2/user/bindwx": return bindWx(p);
            case "/api/v2/app/config": return copy(map(seed.get("settings")));
            case "/api/v2/app/share": return share();
            // home
            case "/api/v3/videodown/state": return trialState();
            case "/api/v3/videodown/dialog": return single("vdown_id", nextTrialTask());
            // GET previews the task's amounts; POST claims it through downloadDone().
            case "/api/v2/videodown/index": return post ? downloadDone(p) : amounts(taskSeed("videodown", p.get("id")));
            case "/api/v2/videodown2/index": return post ? video2Done(p, "click") : amounts(taskSeed("videodown2", p.get("id")));
            case "/api/v2/videodown2/click": return single("ticket", issue("click", p.get("id")));
            case "/api/v2/videodown2/start": return single("ticket", issue("start", p.get("id")));
            // Records the download step in the seen counters; no reward is paid.
            case "/api/v2/videodown2/down": return mark("down_" + p.get("id"));
            case "/api/v2/videodown2/end": return video2Done(p, "start");
            case "/api/v3/videodown3/index": return post ? trialDone(p) : amounts(taskSeed("videodown3", p.get("id")));
            case "/api/v3/videodown3/start": return single("ticket", issue("trial", p.get("id")));
            case "/api/v2/reward/coin/big": return timedReward("big_coin", post);
            case "/api/v2/reward/bubble": return timedReward("bubble", post);
            case "/api/v2/reward/bubble2": return timedReward("bubble2", post);
            case "/api/v2/reward/rain": return rain(post, p);
            case "/api/v2/rise/index": return rise(p);
            case "/api/v2/help/state": return copy(map(seed.get("help_state")));
            // GET reports the flag; POST claims the new-user reward while the flag is 1.
            case "/api/v2/reward/reg": return post ? regClaim() : single("has_reg_reward", num(user.get("has_reg_reward")));
            case "/api/v2/reward/sign/state": return signState();
            case "/api/v2/news/channels/android": return channels(p);
            // news and video rings
            case "/api/v2/news/coin": return ringCoin("news", p);
            case "/api/v2/news/redenv": return ringRedenv("news");
            case "/api/v2/news/count": return newsCount(p);
            case "/api/v2/video/coin": return ringCoin("video", p);
            case "/api/v2/video/redenv": return ringRedenv("video");
            case "/api/v2/video/count": return mark("video_jumps");
            case "/api/v2/video/mini/conf": return copy(map(seed.get("mini_conf")));
            // Whether an "end" parameter is present, whatever its value, decides which counter is
            // raised.
            case "/api/v2/video/cost": return mark(p.containsKey("end") ? "mini_end" : "mini_start");
            case "/api/v2/video/task": return videoTask();
            // tasks
            case "/api/v2/reward/barrier/index": return post ? barrierClaim(p) : barrier();
            case "/api/v2/zhuan/index": return single("items", taskItems("tasks"));
            case "/api/v2/zhuan/coupon": return couponTasks();
            case "/api/v2/zhuan/done": return taskDone(p);
            case "/api/v2/zhuan/video": return single("ticket", issue("zhuan_video", p.get("type")));
            case "/api/v2/zhuan/aliaaa": return single("url", map(seed.get("links")).get("aliaaa"));
            case "/api/v2/zhuan/mt": return single("url", map(seed.get("links")).get("mt"));
            case "/api/v2/reward/video": return ticketReward(p);
            case "/api/v2/calendar/index": return post ? calendarAdded() : single("data", copy(list(seed.get("calendar"))));
            case "/api/v2/voice/index": return post ? voiceReward(p) : single("ticket", issue("voice", null));
            // withdrawal
            case "/api/v2/cash/exchange": return post ? withdraw(p) : exchange();
            case "/api/v2/cash/exchange/state": return exchangeState();
            // cash red envelope (help)
            case "/api/v2/reward/help/index": return helpIndex();
            case "/api/v2/reward/help/click": return helpClick();
            case "/api/v2/reward/help/click_onload": return mark("help_onload");
            case "/api/v2/reward/help/tx": return helpList("help_tx", p);
            case "/api/v2/reward/help/logs": return helpList("help_logs", p);
            case "/apps/mini_open": return mark("mini_open");
            // The counter key comes from the type parameter; a request without one is counted as
            // "sync_null".
            case "/api/v2/data/sync": return mark("sync_" + p.get("type"));
            case "/api/v2/ads/action/other": return mark("ads_" + p.get("class"));
            default: throw fail(ERR_NOT_FOUND, "unknown path " + path);
        }
    }

    // ------------------------------------------------------------------ user

    private Map<String, Object> wxLogin(Map<String, String> p) {
        // Any non-empty code logs in. The token is "tk" plus the hex of a random long whose sign
        // bit is cleared, and the reply is the user info with that token.
        String code = p.get("code");
        if (code == null || code.isEmpty()) {
            throw fail(ERR_LOGIN, "登录失败，请重试");
        }
        user.put("token", "tk" + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        return userInfo();
    }

    private Map<String, Object> bindWx(Map<String, String> p) {
        String code = p.get("code");
        if (code == null || code.isEmpty()) {
            throw fail(ERR_LOGIN, "绑定失败，请重试");
        }
        // Copies nickname and avatar from the seed's wechat object and sets has_wechat, which
        // withdraw() requires before anything else.
        Map<String, Object> wx = map(seed.get("wechat"));
        user.put("has_wechat", 1L);
        user.put("nickname", wx.get("nickname"));
        user.put("avatar", wx.get("avatar"));
        return userInfo();
    }

    private Map<String, Object> userInfo() {
        // The balance is recomputed first, so the reply always matches the current points.
        refreshBalance();
        return copy(user);
    }

    private Map<String, Object> share() {
        Map<String, Object> s = map(seed.get("share"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("title", s.get("title"));
        out.put("desc", s.get("desc"));
        String ref = String.valueOf(s.get("ref"));
        out.put("ref", (ref.startsWith("/") ? baseUrl() + ref : ref) + user.get("uuid"));
        out.put("img_url", baseUrl() + PNG_PATH);
        return out;
    }

    /** Adds a reward to the user. */
    private void credit(long coin, long coupon) {
        // Coins go into point, total_point and today_point; coupons go into the ticket field.
        // today_point is what barrier levels, point_goal rows and "jinbi" withdrawal conditions
        // compare against.
        add(user, "point", coin);
        add(user, "total_point", coin);
        add(user, "today_point", coin);
        add(user, "ticket", coupon);
        refreshBalance();
    }

    private void refreshBalance() {
        // Balance = point / coin_rate, formatted with two decimals; the rate is at least 1, so a
        // missing rate cannot divide by zero. Example: 15000 points at rate 10000 gives "1.50".
        long rate = Math.max(1, num(seed.get("coin_rate")));
        user.put("balance", String.format("%.2f", num(user.get("point")) / (double) rate));
    }

    // ------------------------------------------------------------------ download / trial tasks

    private Map<String, Object> taskSeed(String group, String id) {
        // Each group is an object keyed by task id string. A missing id is looked up as "", and a
        // group that is not an object reads as empty, so both end in ERR_NOT_FOUND.
        Object t = map(seed.get(group)).get(id == null ? "" : id);
        if (t == null) {
            throw fail(ERR_NOT_FOUND, "没有这个任务");
        }
        return map(t);
    }

    private static Map<String, Object> amounts(Map<String, Object> task) {
        // Only previews the amounts; nothing is credited.
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("coin", num(task.get("coin")));
        out.put("coupon", num(task.get("coupon")));
        return out;
    }

    private Map<String, Object> reward(long coin, long coupon) {
        // Credits first, then echoes the amounts credited.
        credit(coin, coupon);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("coin", coin);
        out.put("coupon", coupon);
        return out;
    }

    private long firstUndoneDownload() {
        // Walks the ids in the order the parsed seed map gives them and returns the first without
        // a done mark, or 0 when every one is done.
        for (String id : map(seed.get("videodown")).keySet()) {
            if (!done().contains("videodown_" + id)) {
                return Long.parseLong(id);
            }
        }
        return 0;
    }

    /**
     * The trial task the home tab offers next: the first undone download task, then video trial, then install trial;
     * 0 when all are done. Each task's popup is offered once: while the offered task is undone, none is offered.
     */
    private long nextTrialTask() {
        // The inner loops assign only while id is still 0, so the result is the first undone task
        // across all three groups in order. Example: with download 13 undone, the first call
        // returns 13 and stores it; the next call returns 0. Once 13 is done, the next undone id
        // differs from 13 and is offered once.
        long id = firstUndoneDownload();
        for (String group : new String[]{"videodown2", "videodown3"}) {
            for (String key : map(seed.get(group)).keySet()) {
                if (id == 0 && !done().contains(group + "_" + key)) {
                    id = Long.parseLong(key);
                }
            }
        }
        if (id == num(state.get("trial_offered"))) {
            return 0;
        }
        state.put("trial_offered", id);
        return id;
    }

    private Map<String, Object> downloadDone(Map<String, String> p) {
        Map<String, Object> task = taskSeed("videodown", p.get("id"));
        // Checks in order: the task exists, it is not done yet, and a non-empty ticket value was
        // sent.
        if (done().contains("videodown_" + p.get("id"))) {
            throw fail(ERR_ALREADY_DONE, "任务已完成");
        }
        if (isEmpty(p.get("ticket"))) {
            throw fail(ERR_TICKET, "请按要求完成任务");
        }
        // Runs before the done mark, so a row already at its total refuses the claim and nothing
        // is recorded.
        countTask(p.get("id"));
        done().add("videodown_" + p.get("id"));
        state.put("videodown_" + p.get("id"), 1L); // a task that needs this download may now be claimed
        // Counted toward withdrawal conditions of type "download".
        add(user, "tixian_download", 1);
        return reward(num(task.get("coin")), num(task.get("coupon")));
    }

    /** videodown2 (id 27): the click or start ticket, then a play long enough earns the reward. */
    private Map<String, Object> video2Done(Map<String, String> p, String kind) {
        // POST to the index needs a "click" ticket and /end needs a "start" ticket, both issued
        // for this id.
        String id = p.get("id");
        Map<String, Object> task = taskSeed("videodown2", id);
        if (done().contains("videodown2_" + id)) {
            throw fail(ERR_ALREADY_DONE, "任务已完成");
        }
        Map<String, Object> t = ticket(p.get("ticket"), kind, id);
        // Seconds since the ticket was issued. Example: a 30 s task with a ticket from 12 s ago
        // returns coin 0, the budget amounts and time 12. The ticket is kept, so a later retry can
        // succeed.
        long played = (now() - num(t.get("at"))) / 1000;
        long need = num(task.get("seconds"));
        if (played < need) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("coin", 0L);
            out.put("coupon", 0L);
            out.put("budget_coin", num(task.get("coin")));
            out.put("budget_coupon", num(task.get("coupon")));
            out.put("time", played);
            return out;
        }
        countTask(id);
        // The ticket is removed only on success, so it cannot pay twice.
        tickets.remove(p.get("ticket"));
        done().add("videodown2_" + id);
        add(user, "tixian_download", 1);
        return reward(num(task.get("coin")), num(task.get("coupon")));
    }

    private Map<String, Object> trialState() {
        // st is 0 with no running play, 1 while a trial ticket for the seed's trial id still has
        // time left, and 2 once that task is done.
        Map<String, Object> trial = map(seed.get("trial"));
        String id = String.valueOf(num(trial.get("id")));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", num(trial.get("id")));
        long st = 0;
        long time = 0;
        if (done().contains("videodown3_" + id)) {
            st = 2;
        } else {
            for (Map<String, Object> t : tickets.values()) {
                if ("trial".equals(t.get("kind")) && id.equals(t.get("id"))) {
                    long need = num(taskSeed("videodown3", id).get("seconds"));
                    // Seconds still to play. Example: need 60 with a ticket from 20 s ago gives st
                    // 1 and time 40. If several trial tickets have time left, the last one met in
                    // the map's order sets the time.
                    long left = need - (now() - num(t.get("at"))) / 1000;
                    if (left > 0) {
                        st = 1;
                        time = left;
                    }
                }
            }
        }
        out.put("st", st);
        out.put("text", trial.get("text"));
        out.put("time", time);
        return out;
    }

    /** videodown3 completion: t = elapsed ms, 2 random digits, then the uuid. */
    private Map<String, Object> trialDone(Map<String, String> p) {
        String id = p.get("id");
        Map<String, Object> task = taskSeed("videodown3", id);
        if (done().contains("videodown3_" + id)) {
            throw fail(ERR_ALREADY_DONE, "任务已完成");
        }
        Map<String, Object> t = ticket(p.get("ticket"), "trial", id);
        long ms = -1;
        String raw = p.get("t");
        String uuid = String.valueOf(user.get("uuid"));
        // t is elapsed ms, then two digits, then the uuid; both tail parts are cut off. Example:
        // uuid "u1" and t "4500037u1" give 45000 ms. The length test makes sure at least one
        // character is left before the two digits.
        if (raw != null && raw.endsWith(uuid) && raw.length() > uuid.length() + 2) {
            try {
                ms = Long.parseLong(raw.substring(0, raw.length() - uuid.length() - 2));
            } catch (NumberFormatException e) {
                ms = -1;
            }
        }
        // Without a usable t, the time since the trial ticket was issued is used instead.
        if (ms < 0) {
            ms = now() - num(t.get("at"));
        }
        long need = num(task.get("seconds"));
        // Too short a play reports whole seconds and pays nothing; the ticket stays for a retry.
        if (ms < need * 1000L) {
            return single("time", ms / 1000);
        }
        countTask(id);
        tickets.remove(p.get("ticket"));
        done().add("videodown3_" + id);
        return reward(num(task.get("coin")), num(task.get("coupon")));
    }

    // ------------------------------------------------------------------ home rewards

    /** Big coin and bubbles: GET gives status/interval, POST claims when the interval is over. */
    private Map<String, Object> timedReward(String key, boolean post) {
        Map<String, Object> cfg = map(seed.get(key));
        // State keeps "<key>_used" (claims today) and "<key>_next" (ms when the next claim opens).
        // Remaining time is cut down to whole seconds, so with 900 ms left it reads 0 and a claim
        // is allowed.
        long used = num(state.get(key + "_used"));
        long left = Math.max(0, num(state.get(key + "_next")) - now()) / 1000;
        long status = used < num(cfg.get("count")) ? 1 : 0;
        if (!post) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("status", status);
            out.put("interval", left);
            return out;
        }
        // The daily count is checked before the cooldown, so a used-up reward always answers
        // ERR_ALREADY_DONE.
        if (status != 1) {
            throw fail(ERR_ALREADY_DONE, "今日已领完，明天再来");
        }
        if (left > 0) {
            throw fail(ERR_NOT_YET, "倒计时结束再领");
        }
        state.put(key + "_used", used + 1);
        // Example: with count 3 and interval 600, each of the three claims restarts a 600 s wait;
        // after the third, status turns 0.
        state.put(key + "_next", now() + num(cfg.get("interval")) * 1000L);
        return reward(num(cfg.get("coin")), num(cfg.get("coupon")));
    }

    private Map<String, Object> rain(boolean post, Map<String, String> p) {
        Map<String, Object> cfg = map(seed.get("rain"));
        // count is the number of rains left today, not the number used. Rain is open only while
        // some are left and the cooldown is over.
        long count = num(cfg.get("count")) - num(state.get("rain_used"));
        long left = Math.max(0, num(state.get("rain_next")) - now()) / 1000;
        boolean open = count > 0 && left == 0;
        if (!post) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("red_e", open ? 1L : 0L);
            out.put("red_e_show_ad", num(cfg.get("show_ad")));
            out.put("red_e_count", count);
            out.put("red_e_vdown", num(cfg.get("vdown")));
            out.put("red_e_time", left);
            out.put("red_e_care_tip", cfg.get("care_tip"));
            return out;
        }
        long interval = num(cfg.get("interval"));
        // close=1 only restarts the cooldown: it uses no count, pays nothing, and is accepted even
        // while rain is closed.
        if ("1".equals(p.get("close"))) {
            state.put("rain_next", now() + interval * 1000L);
            return new LinkedHashMap<String, Object>();
        }
        if (!open) {
            // While some are left the error is "not yet"; once none are left it is "already done".
            throw fail(count > 0 ? ERR_NOT_YET : ERR_ALREADY_DONE, count > 0 ? "红包雨还没开始" : "今日红包已领完");
        }
        state.put("rain_used", num(state.get("rain_used")) + 1);
        state.put("rain_next", now() + interval * 1000L);
        Map<String, Object> out = reward(num(cfg.get("coin")), num(cfg.get("coupon")));
        out.put("coin_original", num(cfg.get("coin_original")));
        out.put("red_e_time", interval);
        return out;
    }

    /** The uplift on a just-claimed reward: a percentage of the coins sent. */
    private Map<String, Object> rise(Map<String, String> p) {
        // Only the presence of tid is checked.
        if (isEmpty(p.get("tid"))) {
            throw fail(ERR_BAD_REQUEST, "参数错误");
        }
        long coin = parseLong(p.get("coin"));
        // Integer division rounds down. Example: coin 33 at 50 percent gives 16. The extra amount
        // is credited, then the reply's coin and coupon are replaced by strings.
        long extra = coin * num(map(seed.get("rise")).get("percent")) / 100;
        Map<String, Object> out = reward(extra, 0);
        out.put("coin", String.valueOf(extra));
        out.put("coupon", "0");
        return out;
    }

    private Map<String, Object> regClaim() {
        // Claimable only while the flag is exactly 1, and the flag is cleared before crediting, so
        // the reward pays once until reset().
        if (num(user.get("has_reg_reward")) != 1) {
            throw fail(ERR_ALREADY_DONE, "新人红包已领取");
        }
        Map<String, Object> cfg = map(seed.get("reg"));
        String yuan = String.valueOf(cfg.get("yuan"));
        // yuan is a decimal string turned into coins at coin_rate. Example: "0.3" at 10000 gives
        // 3000 coins, while the reply's coin keeps the yuan text.
        long coin = Math.round(Double.parseDouble(yuan) * num(seed.get("coin_rate")));
        user.put("has_reg_reward", 0L);
        credit(coin, 0);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("coin", yuan);
        out.put("message", cfg.get("message"));
        return out;
    }

    private Map<String, Object> signState() {
        Map<String, Object> out = new LinkedHashMap<>();
        // Inverted on purpose: state 0 means signed in today (set by task 10 in taskDone), 1 means
        // not yet.
        out.put("state", num(user.get("sign_in_status")) == 1 ? 0L : 1L);
        out.put("list", copy(list(seed.get("sign_notes"))));
        return out;
    }

    private Map<String, Object> channels(Map<String, String> p) {
        // catid 2 selects the second channel list; any other value, or none, selects the first.
        String key = "2".equals(p.get("catid")) ? "news_channels_sdk" : "news_channels";
        return single("list", copy(list(seed.get(key))));
    }

    // ------------------------------------------------------------------ news and video rings

    /** GET without a ticket: the ring's state and a new ticket. With a ticket: claims one ring. */
    private Map<String, Object> ringCoin(String kind, Map<String, String> p) {
        Map<String, Object> cfg = map(seed.get(kind + "_ring"));
        String tk = p.get("ticket");
        // -1 marks a state-only request; a claim sets it to the ring's coin amount, which can be
        // 0.
        long reward = -1;
        if (tk != null) {
            // The daily target is checked before the ticket, and the ticket must be an issued
            // "<kind>_ring" ticket. It is removed at once, so a repeated ticket gets ERR_TICKET.
            if (num(state.get(kind + "_count")) >= num(cfg.get("target"))) {
                throw fail(ERR_ALREADY_DONE, "今日已领完，明天再来");
            }
            ticket(tk, kind + "_ring", null);
            tickets.remove(tk);
            reward = num(cfg.get("coin"));
            ringStep(kind, reward, 0);
        }
        // ringFields issues a fresh ticket while under the target, so each reply carries the
        // ticket for the next claim.
        Map<String, Object> out = ringFields(kind, cfg);
        if (reward >= 0) {
            out.put("reward", reward);
        } else {
            out.put("single_num", num(cfg.get("coin")));
            out.put("tip", cfg.get("tip"));
        }
        return out;
    }

    private Map<String, Object> ringRedenv(String kind) {
        Map<String, Object> cfg = map(seed.get(kind + "_ring"));
        // Allowed only when the next ring is a red envelope. No ticket is needed, and ringStep
        // counts it as a ring like any other.
        if (ringType(kind, cfg) != 2) {
            throw fail(ERR_NOT_YET, "红包还没到");
        }
        long coin = num(cfg.get("redenv_coin"));
        long coupon = num(cfg.get("redenv_coupon"));
        ringStep(kind, coin, coupon);
        Map<String, Object> out = ringFields(kind, cfg);
        out.put("reward", coin);
        out.put("coupon", coupon);
        return out;
    }

    private void ringStep(String kind, long coin, long coupon) {
        // For kind "video" this writes "video_count", which videoTask() reports.
        state.put(kind + "_count", num(state.get(kind + "_count")) + 1);
        state.put(kind + "_coin", num(state.get(kind + "_coin")) + coin);
        credit(coin, coupon);
    }

    /** 1 = coin ring; 2 = the red envelope that every redenv_every-th ring is. */
    private long ringType(String kind, Map<String, Object> cfg) {
        long every = num(cfg.get("redenv_every"));
        // Looks at the next ring, count + 1. Example: with redenv_every 5 and count 4, 5 % 5 == 0
        // gives 2. A missing or 0 redenv_every always gives 1.
        return every > 0 && (num(state.get(kind + "_count")) + 1) % every == 0 ? 2 : 1;
    }

    private Map<String, Object> ringFields(String kind, Map<String, Object> cfg) {
        long count = num(state.get(kind + "_count"));
        long target = num(cfg.get("target"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", ringType(kind, cfg));
        // status 1 means the target is reached, and then no ticket is issued.
        out.put("status", count >= target ? 1L : 0L);
        out.put("time", num(cfg.get("seconds")));
        if (count < target) {
            out.put("ticket", issue(kind + "_ring", null));
        }
        out.put("count", count);
        out.put("target", target);
        out.put("today_" + kind + "_coin", String.valueOf(num(state.get(kind + "_coin"))));
        // Both today's fields are strings. The total is target × coin per ring, e.g. 20 × 10 gives
        // "200".
        out.put("today_" + kind + "_total", String.valueOf(target * num(cfg.get("coin"))));
        return out;
    }

    /** The watch-videos task (VideoActivity): videos watched today out of the video ring's target. */
    private Map<String, Object> videoTask() {
        Map<String, Object> out = new LinkedHashMap<>();
        // Counts rings claimed on the video ring, since ringStep("video", ...) writes video_count.
        out.put("count", num(state.get("video_count")));
        out.put("max", num(map(seed.get("video_ring")).get("target")));
        return out;
    }

    private Map<String, Object> newsCount(Map<String, String> p) {
        // v is cut to a whole number and clamped at 0 ("12.9" adds 12) and adds to tixian_n_time,
        // which withdrawal conditions of type "news" compare against.
        add(user, "tixian_n_time", Math.max(0, parseLong(p.get("v"))));
        return new LinkedHashMap<String, Object>();
    }

    // ------------------------------------------------------------------ task lists

    private Map<String, Object> barrier() {
        List<Object> levels = list(seed.get("barrier"));
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < levels.size(); i++) {
            // Each level is copied with its coin threshold "need" removed; state 1 marks a claimed
            // level.
            Map<String, Object> item = copy(map(levels.get(i)));
            item.remove("need");
            item.put("state", done().contains("barrier_" + (i + 1)) ? 1L : 0L);
            items.add(item);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("barrier", items);
        out.put("current_barrier", barrierPassed());
        return out;
    }

    /** Levels claimed in a row from the first: the app shows them as passed and the next as current. */
    private long barrierPassed() {
        long passed = 0;
        // Counts claimed levels from level 1 without a gap. Example: claimed 1, 2 and 4 give 2.
        while (passed < list(seed.get("barrier")).size() && done().contains("barrier_" + (passed + 1))) {
            passed++;
        }
        return passed;
    }

    /** Levels whose today's-coin threshold the user has reached. */
    private long barrierReached() {
        long reached = 0;
        for (Object o : list(seed.get("barrier"))) {
            // Counts every level whose need is at or below today's coins, in any order. Example:
            // needs 100, 300 and 600 with today_point 350 give 2.
            if (num(user.get("today_point")) >= num(map(o).get("need"))) {
                reached++;
            }
        }
        return reached;
    }

    private Map<String, Object> barrierClaim(Map<String, String> p) {
        // A missing or bad "no" parses as 0 and fails the range check.
        int no = (int) parseLong(p.get("no"));
        List<Object> levels = list(seed.get("barrier"));
        if (no < 1 || no > levels.size()) {
            throw fail(ERR_NOT_FOUND, "没有这个关卡");
        }
        // A level is claimable when its number is at most the count of reached levels; with needs
        // rising by level, this means that level's own need is met.
        if (no > barrierReached()) {
            throw fail(ERR_CONDITION, "还未达成");
        }
        if (done().contains("barrier_" + no)) {
            throw fail(ERR_ALREADY_DONE, "已领取");
        }
        Map<String, Object> level = map(levels.get(no - 1));
        done().add("barrier_" + no);
        String fragment = String.valueOf(level.get("fragment"));
        // The fragment is kept as text in the seed, added to the user's fragment as a double, and
        // echoed as the original text.
        user.put("fragment", toDouble(user.get("fragment")) + Double.parseDouble(fragment));
        Map<String, Object> out = reward(num(level.get("coin")), num(level.get("coupon")));
        out.put("fragment", fragment);
        // The reply also carries a doubling ticket that pays this claim's coin and coupon once
        // more.
        out.put("ticket", issueDouble(out));
        return out;
    }

    private Map<String, Object> findTask(String id) {
        for (String group : new String[] {"tasks", "coupon_tasks"}) {
            for (Object o : list(seed.get(group))) {
                // Ids are compared after num(), so a seed id given as 13 or "13" both match "13".
                // Regular tasks are searched before coupon tasks, and the first match wins.
                if (String.valueOf(num(map(o).get("id"))).equals(id)) {
                    return map(o);
                }
            }
        }
        throw fail(ERR_NOT_FOUND, "没有这个任务");
    }

    /**
     * A reward paid for a task counts toward its row (one counter for both lists); past the row's total it is refused.
     * A row that needs this step first (e.g. 13 after download 13) counts its own claims instead.
     */
    private void countTask(String id) {
        Map<String, Object> task;
        try {
            // An id with no row (ERR_NOT_FOUND from findTask) is let through, so such tasks pay
            // without a limit.
            task = findTask(id);
        } catch (Failure f) {
            return; // no row for this task
        }
        if (task.containsKey("need")) {
            return;
        }
        long total = num(task.get("total"));
        long count = num(state.get("task_" + id));
        // Throws before counting, so callers that call this before marking done or crediting leave
        // nothing changed on refusal.
        if (count >= total) {
            throw fail(ERR_ALREADY_DONE, "今日已完成");
        }
        state.put("task_" + id, count + 1);
    }

    private List<Object> taskItems(String group) {
        List<Object> items = new ArrayList<>();
        for (Object o : list(seed.get(group))) {
            Map<String, Object> task = map(o);
            String id = String.valueOf(num(task.get("id")));
            long count = num(state.get("task_" + id));
            long total = num(task.get("total"));
            long left = Math.max(0, num(state.get("task_next_" + id)) - now()) / 1000;
            long st;
            // st is 3 for hidden rows, 2 when the count reached total, 1 while a cooldown runs or
            // when the row's need key is already in state, and 0 otherwise.
            if (num(task.get("hidden")) == 1) {
                st = 3;
            } else if (count >= total) {
                st = 2;
            } else if (left > 0 || (task.containsKey("need") && state.containsKey(String.valueOf(task.get("need"))))) {
                st = 1;
            } else {
                st = 0;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", num(task.get("id")));
            item.put("st", st);
            item.put("title", task.get("title"));
            item.put("desc", task.get("desc"));
            item.put("coupon", num(task.get("coupon")));
            item.put("jinbi", num(task.get("jinbi")));
            if (task.containsKey("high")) {
                item.put("high", num(task.get("high")));
            }
            if (task.containsKey("point_goal")) {
                long goal = num(task.get("point_goal"));
                // Example: point_goal 500 with 320 coins today gives "320$500"; other rows show
                // count and total, e.g. "1$3".
                item.put("rate", Math.min(goal, num(user.get("today_point"))) + "$" + goal);
            } else {
                item.put("rate", count + "$" + total);
            }
            item.put("text", task.get("text"));
            item.put("time", left);
            items.add(item);
        }
        return items;
    }

    private Map<String, Object> couponTasks() {
        Map<String, Object> head = map(seed.get("coupon_head"));
        Map<String, Object> coupon = new LinkedHashMap<>();
        coupon.put("desc", head.get("desc"));
        coupon.put("tip", head.get("tip"));
        // Progress here is the user's coupon count out of the head's target.
        coupon.put("rate", num(user.get("ticket")) + "$" + num(head.get("target")));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("items", taskItems("coupon_tasks"));
        out.put("coupon", coupon);
        return out;
    }

    private Map<String, Object> taskDone(Map<String, String> p) {
        String id = p.get("id");
        Map<String, Object> task = findTask(id);
        long count = num(state.get("task_" + id));
        // Checked in order: daily total, cooldown, prerequisite key in state, today's coins
        // against point_goal. Only after all pass are the count and the next-claim time set; a
        // missing interval leaves no cooldown.
        if (count >= num(task.get("total"))) {
            throw fail(ERR_ALREADY_DONE, "今日已完成");
        }
        if (num(state.get("task_next_" + id)) > now()) {
            throw fail(ERR_NOT_YET, "倒计时结束再领");
        }
        if (task.containsKey("need") && !state.containsKey(String.valueOf(task.get("need")))) {
            throw fail(ERR_CONDITION, "请先完成任务");
        }
        if (task.containsKey("point_goal") && num(user.get("today_point")) < num(task.get("point_goal"))) {
            throw fail(ERR_CONDITION, "今日金币还未达标");
        }
        state.put("task_" + id, count + 1);
        state.put("task_next_" + id, now() + num(task.get("interval")) * 1000L);
        // Row 10 is sign-in: it also raises the sign-in and keep-day counters and marks today as
        // signed, which signState() reads.
        if ("10".equals(id)) {
            add(user, "sign_in_days", 1);
            add(user, "tixian_keep_day", 1);
            user.put("sign_in_status", 1L);
        }
        Map<String, Object> out = reward(num(task.get("jinbi")), num(task.get("coupon")));
        long dbl = num(task.get("double"));
        out.put("double", dbl);
        // Only rows with double = 1 get a doubling ticket; the others get an empty string.
        out.put("ticket", dbl == 1 ? issueDouble(out) : "");
        return out;
    }

    private Map<String, Object> calendarAdded() {
        // A row whose need is "calendar" can be claimed after this, since taskDone only tests that
        // the key exists in state.
        state.put("calendar", 1L);
        return new LinkedHashMap<String, Object>();
    }

    /** Redeems a ticket after its reward video: doubling, the task video, the help step. */
    private Map<String, Object> ticketReward(Map<String, String> p) {
        // Any issued ticket is accepted and removed at once, so even a kind without a branch is
        // used up before ERR_TICKET.
        Map<String, Object> t = ticket(p.get("ticket"), null, null);
        tickets.remove(p.get("ticket"));
        String kind = String.valueOf(t.get("kind"));
        long coin;
        long coupon;
        if ("zhuan_video".equals(kind)) {
            // The ticket's id is the type it was issued for, and it selects a config whose "task"
            // row is counted before paying.
            Map<String, Object> cfg = map(map(seed.get("zhuan_video")).get(String.valueOf(t.get("id"))));
            countTask(String.valueOf(num(cfg.get("task"))));
            coin = num(cfg.get("reward"));
            coupon = num(cfg.get("coupon"));
        } else if ("double".equals(kind)) {
            coin = num(t.get("coin"));
            coupon = num(t.get("coupon"));
        } else if ("help".equals(kind)) {
            Map<String, Object> cfg = map(seed.get("help"));
            double target = toDouble(cfg.get("target"));
            // Help pays nothing now and raises the round's total by step, capped at target.
            // Example: target 20, at 18.5, step 2 gives 20.
            state.put("help_jinbi", Math.min(target, toDouble(state.get("help_jinbi")) + toDouble(cfg.get("step"))));
            coin = 0;
            coupon = 0;
        } else {
            throw fail(ERR_TICKET, "无效的凭证");
        }
        Map<String, Object> out = reward(coin, coupon);
        out.put("reward", coin);
        return out;
    }

    private Map<String, Object> voiceReward(Map<String, String> p) {
        // The voice ticket is checked but not removed, so one ticket covers every step of its ad,
        // and each (ticket, stepnum) pair pays once.
        ticket(p.get("ticket"), "voice", null);
        if (isEmpty(p.get("tagid")) || isEmpty(p.get("sign"))) {
            throw fail(ERR_BAD_REQUEST, "参数错误");
        }
        String step = "voice_" + p.get("ticket") + "_" + p.get("stepnum");
        if (done().contains(step)) {
            throw fail(ERR_ALREADY_DONE, "已领取");
        }
        // Row 15 is counted only on a ticket's first paid step. If that row is full, countTask
        // throws before anything is marked.
        if (!done().contains("voice_" + p.get("ticket"))) {
            countTask("15"); // an ad's first paid step counts toward the voice task's row
            done().add("voice_" + p.get("ticket"));
        }
        done().add(step);
        Map<String, Object> cfg = map(seed.get("voice"));
        Map<String, Object> out = reward(num(cfg.get("coin")), num(cfg.get("coupon")));
        out.put("message", cfg.get("message"));
        return out;
    }

    // ------------------------------------------------------------------ withdrawal

    private Map<String, Object> exchange() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[] {"is_paid", "tixian_n_time", "sign_in_days", "sign_in_status",
                "tixian_keep_day", "tixian_download", "today_point", "ticket", "has_wechat"}) {
            // Missing fields read as 0 through num().
            out.put(k, num(user.get(k)));
        }
        out.put("nickname", user.get("nickname"));
        out.put("caref_tip", seed.get("caref_tip"));
        List<Object> items = new ArrayList<>();
        for (Object o : list(seed.get("exchange_items"))) {
            Map<String, Object> item = copy(map(o));
            // num becomes the withdrawals left today and is_ok whether the condition is met.
            // status and vdown_id are removed from the reply but stay in the seed for withdraw().
            long left = withdrawalsLeft(item);
            item.put("num", left);
            item.put("day_tip", "今日剩" + left + "次");
            item.put("is_ok", conditionMet(item) ? 1L : 0L);
            if (left <= 0) {
                item.put("day_tixian_tip", "今日提现次数已用完，明天再来");
            }
            item.remove("status");
            item.remove("vdown_id");
            items.add(item);
        }
        out.put("items", items);
        return out;
    }

    private long withdrawalsLeft(Map<String, Object> item) {
        // Counted per amount. Example: num 3 with one withdrawal of that jine gives 2; never below
        // 0.
        return Math.max(0, num(item.get("num")) - num(state.get("cash_" + item.get("jine"))));
    }

    private boolean conditionMet(Map<String, Object> item) {
        long cond = num(item.get("cond"));
        // cond_type names the user field compared with cond; an unknown or missing type means the
        // item has no condition.
        String type = String.valueOf(item.get("cond_type"));
        String field;
        switch (type) {
            case "jinbi": field = "today_point"; break;
            case "coupon": field = "ticket"; break;
            case "sign": field = "sign_in_days"; break;
            case "news": field = "tixian_n_time"; break;
            case "download": field = "tixian_download"; break;
            default: return true;
        }
        return num(user.get(field)) >= cond;
    }

    private Map<String, Object> withdraw(Map<String, String> p) {
        String amount = p.get("amount");
        Map<String, Object> item = null;
        // Matched by the jine text; if several items match, the last one is used.
        for (Object o : list(seed.get("exchange_items"))) {
            if (String.valueOf(map(o).get("jine")).equals(amount)) {
                item = map(o);
            }
        }
        if (item == null) {
            throw fail(ERR_POINTS, "没有这个提现金额");
        }
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("title", "温馨提示");
        // Checked in order: WeChat bound, withdrawals left, enough points, condition met. The
        // first two share the details map titled with its default text.
        if (num(user.get("has_wechat")) != 1) {
            throw new Failure(ERR_LIMIT, "请先绑定提现微信号", details);
        }
        if (withdrawalsLeft(item) <= 0) {
            throw new Failure(ERR_LIMIT, "今日提现次数已用完，明天再来", details);
        }
        long cost = num(item.get("jinbi"));
        if (num(user.get("point")) < cost) {
            // The message names the shortfall, e.g. cost 3000 with 2500 points gives 500.
            throw fail(ERR_POINTS, "金币不足，还差" + (cost - num(user.get("point"))) + "金币");
        }
        if (!conditionMet(item)) {
            if ("download".equals(item.get("cond_type"))) {
                // An item's own vdown_id is preferred; otherwise the first undone download task,
                // or 0 when none is left.
                long vdown = item.containsKey("vdown_id") ? num(item.get("vdown_id")) : firstUndoneDownload();
                details.put("vdown_id", vdown);
                throw new Failure(ERR_DOWNLOAD, String.valueOf(item.get("tixian_tip")), details);
            }
            details.put("title", "提现" + amount + "元说明");
            throw new Failure(ERR_CONDITION, String.valueOf(item.get("tixian_tip")), details);
        }
        // Only now are points taken and the per-amount count raised; every earlier refusal leaves
        // the user unchanged.
        add(user, "point", -cost);
        user.put("is_paid", 1L);
        refreshBalance();
        state.put("cash_" + amount, num(state.get("cash_" + amount)) + 1);
        // The item's status becomes the payout status that exchangeState() reports, with the time
        // of this withdrawal.
        long status = num(item.get("status"));
        state.put("payout_status", status);
        state.put("payout_at", now());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("amount", amount);
        out.put("status", status);
        return out;
    }

    /** The last payout: status 1 turns to 3 (paid) once payout_seconds have passed. */
    private Map<String, Object> exchangeState() {
        long status = num(state.get("payout_status"));
        // 0 until the first withdrawal. Example: with payout_seconds 10, status 1 reads as 3 from
        // 10 s after the withdrawal.
        if (status == 1 && now() - num(state.get("payout_at")) >= num(seed.get("payout_seconds")) * 1000L) {
            status = 3;
        }
        return single("state", status);
    }

    // ------------------------------------------------------------------ cash red envelope (help)

    /** The help round is the signed-in user's: without a session the help paths answer ERR_LOGIN. */
    private void requireSession() {
        // Only the presence of an Authorization header is tested, not its value.
        if (!session) {
            throw fail(ERR_LOGIN, "请先登录");
        }
    }

    private Map<String, Object> helpList(String key, Map<String, String> p) {
        requireSession();
        // The whole list comes from the seed; page() cuts it and makes avatars absolute.
        return page(list(seed.get(key)), p);
    }

    private Map<String, Object> helpIndex() {
        requireSession();
        Map<String, Object> cfg = map(seed.get("help"));
        double target = toDouble(cfg.get("target"));
        long seconds = num(cfg.get("seconds"));
        long status;
        String tip = "";
        long left = 0;
        // The first call starts a round with the seed's first amount and reports status 1. Later
        // calls report 3 once the target is reached, else 0 with the seconds left.
        if (!state.containsKey("help_start")) {
            state.put("help_start", now());
            state.put("help_jinbi", toDouble(cfg.get("first")));
            status = 1;
        } else if (toDouble(state.get("help_jinbi")) >= target) {
            status = 3;
            tip = String.valueOf(cfg.get("tip_ok"));
        } else {
            left = seconds - (now() - num(state.get("help_start"))) / 1000;
            // When time runs out, status 2 reports 0 and removes help_start, so the next call
            // starts a fresh round at the first amount.
            if (left <= 0) {
                status = 2;
                tip = String.valueOf(cfg.get("tip_fail"));
                state.remove("help_start");
                left = 0;
            } else {
                status = 0;
            }
        }
        double jinbi = status == 2 ? 0.0 : toDouble(state.get("help_jinbi"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("jinbi", jinbi);
        // How much is still missing, never below 0.
        out.put("diff_jinbi", Math.max(0.0, target - jinbi));
        out.put("btn_txt", 0L);
        out.put("btn_st", status == 3 ? 1L : 0L);
        out.put("status", status);
        out.put("tip", tip);
        out.put("time", left);
        return out;
    }

    /** A help ticket, only while the round runs: not before it starts, after it is full or past its time. */
    private Map<String, Object> helpClick() {
        requireSession();
        // The returned help ticket is redeemed at /api/v2/reward/video, which raises the round's
        // total.
        if (!state.containsKey("help_start")) {
            throw fail(ERR_NOT_YET, "活动未开始");
        }
        Map<String, Object> cfg = map(seed.get("help"));
        if (toDouble(state.get("help_jinbi")) >= toDouble(cfg.get("target"))) {
            throw fail(ERR_ALREADY_DONE, "助力已完成");
        }
        if (now() - num(state.get("help_start")) >= num(cfg.get("seconds")) * 1000L) {
            throw fail(ERR_NOT_YET, "助力已超时");
        }
        return single("ticket", issue("help", null));
    }

    private Map<String, Object> page(List<Object> all, Map<String, String> p) {
        // Pages count from 1. Without per_page the page size is the whole list, so page 1 holds
        // every row. Example: page 2 with per_page 10 gives rows 10 to 19.
        int pageNo = (int) Math.max(1, parseLong(p.get("page")));
        int per = p.containsKey("per_page") ? (int) Math.max(1, parseLong(p.get("per_page"))) : all.size();
        List<Object> out = new ArrayList<>();
        for (int i = (pageNo - 1) * per; i < all.size() && i < pageNo * per; i++) {
            Map<String, Object> row = copy(map(all.get(i)));
            Object avatar = row.get("avatar");
            // Avatars starting with "/" are made absolute against this server.
            if (avatar instanceof String && ((String) avatar).startsWith("/")) {
                row.put("avatar", baseUrl() + avatar);
            }
            out.add(row);
        }
        return single("data", out);
    }

    // ------------------------------------------------------------------ tickets and state helpers

    /** A doubling ticket: redeeming it pays the claim's coin and coupon again. */
    private String issueDouble(Map<String, Object> claim) {
        // The claim's amounts are stored on the ticket so ticketReward pays exactly them again.
        String t = issue("double", null);
        tickets.get(t).put("coin", num(claim.get("coin")));
        tickets.get(t).put("coupon", num(claim.get("coupon")));
        return t;
    }

    private String issue(String kind, String id) {
        // Kind, a running number and a random hex suffix, e.g. "help-7-3fa2c1". "at" comes from
        // now(), so advanceClock() counts toward play times.
        String t = kind + "-" + (++ticketSeq) + "-" + Integer.toHexString(random.nextInt(0x1000000));
        Map<String, Object> rec = new HashMap<>();
        rec.put("kind", kind);
        rec.put("id", id);
        rec.put("at", now());
        tickets.put(t, rec);
        return t;
    }

    /** The issued ticket of this kind (and id), or an error reply. */
    private Map<String, Object> ticket(String t, String kind, String id) {
        // A null kind or id matches any. The ticket stays in the map; each caller removes it when
        // it is used up.
        Map<String, Object> rec = t == null ? null : tickets.get(t);
        if (rec == null || (kind != null && !kind.equals(rec.get("kind")))
                || (id != null && !id.equals(rec.get("id")))) {
            throw fail(ERR_TICKET, "请按要求完成任务");
        }
        return rec;
    }

    @SuppressWarnings("unchecked")
    private Set<String> done() {
        // Created lazily inside state, so reset()'s new state also empties it. Keys look like
        // "videodown_13", "barrier_2" or "voice_<ticket>_<step>".
        Object d = state.get("done");
        if (d == null) {
            d = new HashSet<String>();
            state.put("done", d);
        }
        return (Set<String>) d;
    }

    private Map<String, Object> mark(String key) {
        // The counter that seen() reads; the reply's data is an empty object.
        state.put("seen_" + key, num(state.get("seen_" + key)) + 1);
        return new LinkedHashMap<String, Object>();
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static Map<String, Object> single(String k, Object v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(k, v);
        return m;
    }

    private static void add(Map<String, Object> m, String k, long delta) {
        // A missing value counts as 0, and the result is always stored as a long.
        m.put(k, num(m.get(k)) + delta);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static long num(Object o) {
        // Booleans count as 1 or 0. Text goes through parseLong, so "2.9" gives 2 and unreadable
        // text gives 0.
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof Boolean) {
            return ((Boolean) o) ? 1 : 0;
        }
        return o == null ? 0 : parseLong(String.valueOf(o));
    }

    private static double toDouble(Object o) {
        // Keeps fractions, unlike num(); null or unreadable text gives 0.
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return o == null ? 0 : Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        try {
            // Parsed as a double and cut, so "12.7" gives 12 and "1e3" gives 1000. null or bad
            // text gives 0, and out-of-range values cap at the long limits.
            return s == null ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        // Anything that is not a map, null included, gives a new empty map that is not stored
        // anywhere, so writes to it are lost. list() below works the same way.
        if (o instanceof Map) {
            return (Map<String, Object>) o;
        }
        return new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        if (o instanceof List) {
            return (List<Object>) o;
        }
        return new ArrayList<Object>();
    }

    /** A deep copy, so replies never share the seed's or the user's maps. */
    @SuppressWarnings("unchecked")
    private static <T> T copy(T o) {
        // Only maps and lists are rebuilt, keeping key order. Other values are shared, which is
        // harmless for strings and numbers.
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                m.put(e.getKey(), copy(e.getValue()));
            }
            return (T) m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object e : (List<Object>) o) {
                l.add(copy(e));
            }
            return (T) l;
        }
        return o;
    }

    // ------------------------------------------------------------------ seed and image

    /**
     * seed.json beside this class: the system property "apiserver.seed" if set, else the class
     * path, else stubs/server/seed.json under the working directory or above the class output.
     */
    private static Map<String, Object> loadSeed() {
        try {
            String text = null;
            String prop = System.getProperty("apiserver.seed");
            // A set property is read with no fallback: a bad path fails with
            // IllegalStateException.
            if (prop != null) {
                text = new String(Files.readAllBytes(new File(prop).toPath()), StandardCharsets.UTF_8);
            }
            if (text == null) {
                try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
                    if (in != null) {
                        text = new String(readAll(in), StandardCharsets.UTF_8);
                    }
                }
            }
            if (text == null) {
                for (File f : seedCandidates()) {
                    if (f.isFile()) {
                        text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                        break;
                    }
                }
            }
            if (text == null) {
                throw new IllegalStateException("seed.json not found (set -Dapiserver.seed=<path>)");
            }
            // A top level that is not an object gives an empty seed.
            return map(Json.parse(text));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    private static List<File> seedCandidates() {
        List<File> out = new ArrayList<>();
        // The working directory is tried first, then the class output location and three folders
        // above it. Example: output build/classes/java/main tries main, java, classes and build.
        out.add(new File("stubs/server/seed.json"));
        try {
            File dir = new File(ApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (int up = 0; dir != null && up < 4; up++, dir = dir.getParentFile()) {
                out.add(new File(dir, "stubs/server/seed.json"));
            }
        } catch (Exception e) {
            // no code source: the working directory candidate stays
        }
        return out;
    }

    /** A small PNG made in code: the share thumbnail. */
    private static byte[] makePng() throws IOException {
        // 32 × 32 pixels: a filled square with a 16-pixel circle in the middle, encoded through
        // ImageIO.
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE5, 0x39, 0x35));
        g.fillRect(0, 0, 32, 32);
        g.setColor(new Color(0xFF, 0xD5, 0x4F));
        g.fillOval(8, 8, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
