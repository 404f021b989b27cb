package com.lorvirel.xss.config;

import android.util.ArrayMap;

/**
 * App-wide state shared by every screen. All members are static.
 */
public class AppConfig {

    /**
     * Host override: when not empty (e.g. "http://127.0.0.1:8080"), it replaces the scheme and host
     * of every URL that HttpRequest sends. The URLs in the code stay as written.
     */
    public static volatile String serverHost = "";

    // ---- session ----
    /** Signed in: follows the token kept in PreferenceStore (see CustomApplication). */
    public static volatile boolean isLogin;
    /** The signed-in user's info from UpdateChecker (uuid, point, balance, ...); null when signed out. */
    public static volatile ArrayMap<String, Object> userInfo;

    // ---- screen state ----
    /** A pop-up is open: home pop-ups wait while it is set. */
    public static volatile boolean dialogShowing;
    /** The red-rain pop-up is open. */
    public static volatile boolean redRainShowing;
    /** A news landing page opened from the home feed is in front. */
    public static volatile boolean newsLpOpen;
    /** A content page opened from the short-video tab is in front (read on a timer thread). */
    public static volatile boolean contentOpened;
    /** Last task list and barrier list replies, shown at once when the task tab comes back. */
    public static ArrayMap<String, Object> taskData;
    public static ArrayMap<String, Object> barrierData;
    /** Task to open when the task tab shows next; -1 = none. */
    public static int openTaskId = -1;
    /** Download task asked for by the withdraw screen. */
    public static int vdownId;
    /** Ticket of the download-trial reward video, sent when the task is submitted; set by the ad layer. */
    public static volatile String downloadTicket = "";
    /** State sent with the WeChat bind request; the WeChat reply must carry the same one. */
    public static volatile String wxBindState = "";
    /** Tag of the share in progress (see AppUtils.checkShareResult). */
    public static volatile String shareTag = "";
    /** Device ids for the trial SDK; empty when not known. */
    public static String oaid = "";
    public static String imei = "";

    // ---- remote settings, loaded once at the start (CustomApplication) ----
    /** News feed from the Baidu content SDK instead of the server's channels. */
    public static volatile boolean useCpuSdk;
    /** News list screen: the custom one instead of the plain one. */
    public static volatile boolean useCustomNews;
    /** Hide video items in the news feed. */
    public static volatile boolean hideVideo;
    /** Ads are enabled. */
    public static volatile boolean adEnabled;
    /** Text of the "double the reward" button. */
    public static volatile String fanbeiText = "";
    /** Thumbnail style of news items. */
    public static volatile int thumbStyle;
}
