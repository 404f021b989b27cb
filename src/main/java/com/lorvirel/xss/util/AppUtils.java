package com.lorvirel.xss.util;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirel.xss.config.AppConfig;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Small static helpers shared by every screen.
 */
public class AppUtils {

    /** WeChat app id of this app (placeholder). */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static Dialog loading;
    /** A share was started (markSharing) and not judged yet. */
    private static boolean sharing;
    /** WeChat's reply to that share (onShareResp); null = no reply yet. */
    private static Integer shareErrCode;
    private static Context shareContext;

    private static void onMain(Runnable r) {
        // Runs at once on the main thread, otherwise it is posted there. Toasts and dialogs are
        // only touched from the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    public static void showToast(Context context, String text) {
        if (context == null || text == null) return;
        // The application context, so a toast shown after the screen has closed does not hold it.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        onMain(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
    }

    /** Null, empty or only blanks. */
    public static boolean isEmpty(Object s) {
        // Any object is judged by its text, so "  " counts as empty and so does a value whose
        // toString is blank.
        return s == null || String.valueOf(s).trim().isEmpty();
    }

    /** Text as shown: "" for null, HTML rendered when it has tags. */
    public static CharSequence display(Object value) {
        if (value == null) return "";
        String s = String.valueOf(value);
        // Rendered as HTML only when both '<' and '>' occur and '>' is not the first character.
        // "a<b>c" renders; "1 < 2" stays plain.
        return s.indexOf('<') >= 0 && s.indexOf('>') > 0 ? Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY) : s;
    }

    /** Sets a TextView's text as shown; any other view is left alone. */
    public static void setText(View view, Object value) {
        if (view instanceof TextView) ((TextView) view).setText(display(value));
    }

    /** An int from a number or numeric text; 0 for null or anything else. */
    public static int toInt(Object value) {
        if (value == null) return 0;
        // Fractions are cut toward zero (2.9 gives 2), and longs outside the int range wrap.
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        String s = String.valueOf(value).trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                // Text such as "3.7" or "1e3" falls back to double and is cut to 3 and 1000.
                // Values too large for an int clamp to Integer.MAX_VALUE.
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** Text of a value: "" for null; whole decimals without ".0". */
    public static String toText(Object value) {
        if (value == null) return "";
        // Only whole Double or Float values lose their decimals: 5.0 gives "5", while 5.5 stays
        // "5.5". Infinity is excluded because rint leaves it unchanged.
        if ((value instanceof Double || value instanceof Float) && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())
                && !Double.isInfinite(((Number) value).doubleValue())) {
            return String.valueOf(((Number) value).longValue());
        }
        return String.valueOf(value);
    }

    /** dp to pixels. */
    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Milliseconds as 1天01小时01分01秒 / 1小时01分01秒 / 1分05秒 / 5秒 (leading zero units left out). */
    public static String formatCountdown(int millis) {
        // Negative input counts as 0. Leftover milliseconds are dropped, so 1999 shows as 1秒.
        int total = Math.max(0, millis) / 1000;
        int s = total % 60, m = (total / 60) % 60, h = total / 3600;
        // 90061000 ms is 90061 s, which is 25 h 1 m 1 s and shows as "1天01小时01分01秒".
        if (h >= 24) return String.format(Locale.getDefault(), "%d天%02d小时%02d分%02d秒", h / 24, h % 24, m, s);
        if (h > 0) return String.format(Locale.getDefault(), "%d小时%02d分%02d秒", h, m, s);
        if (m > 0) return String.format(Locale.getDefault(), "%d分%02d秒", m, s);
        return String.format(Locale.getDefault(), "%d秒", s);
    }

    /** A count for display: 9999 as is, 12000 as 1.2万, 10000 as 1万. */
    public static String formatCount(int n) {
        // The check uses the absolute value, so -12000 gives "-1.2万".
        if (Math.abs(n) < 10000) return String.valueOf(n);
        // Locale.US keeps '.' as the decimal point, which the ".0" check relies on. 12345 gives
        // 1.2万 and 99999 rounds to "10.0", shown as 10万.
        String tenThousands = String.format(Locale.US, "%.1f", n / 10000f);
        if (tenThousands.endsWith(".0")) tenThousands = tenThousands.substring(0, tenThousands.length() - 2);
        return tenThousands + "万";
    }

    /** MD5 (lower-case hex) of text, used to sign request values. */
    public static String sign(String text) {
        try {
            // A null text is hashed as the four characters "null".
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // The & 0xff stops negative bytes from being sign-extended, so each byte prints as
            // exactly two hex digits.
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** "timestamp=...&sign=..." (no leading '&'): the time in seconds and its signature. */
    public static String getSignParams(Context context) {
        // Whole seconds since the epoch. The signature covers only this timestamp text; context is
        // not used.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        return "timestamp=" + ts + "&sign=" + sign(ts);
    }

    /** A modal loading spinner over the given screen; one at a time. */
    public static void showLoading(Context context) {
        onMain(() -> {
            // Any earlier spinner is dismissed first, so loading refers to the only one.
            hideNow();
            try {
                Dialog dialog = new Dialog(context);
                dialog.setContentView(new ProgressBar(context));
                // A transparent background, so only the spinner itself shows.
                if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                loading = dialog;
            } catch (RuntimeException e) {
                loading = null;
            }
        });
    }

    public static void hideLoading() {
        onMain(AppUtils::hideNow);
    }

    private static void hideNow() {
        // Cleared before dismissing, so a failed dismiss still leaves no reference behind.
        Dialog dialog = loading;
        loading = null;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Called once the Baidu content view is on screen: the loading spinner goes. */
    public static void onCpuAdAdded() {
        hideLoading();
    }

    public static IWXAPI getWxApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        return api;
    }

    /** WeChat is installed; if not, shows toastIfMissing unless silent. */
    public static boolean checkWechatInstalled(Context context, boolean silent, String toastIfMissing) {
        boolean installed;
        try {
            // Any failure of the SDK call counts as not installed.
            installed = getWxApi(context).isWXAppInstalled();
        } catch (RuntimeException e) {
            installed = false;
        }
        if (!installed && !silent) showToast(context, toastIfMissing);
        return installed;
    }

    /** A share is starting: its result is judged by checkShareResult. */
    public static void markSharing(Context context) {
        sharing = true;
        // A new share forgets any earlier reply.
        shareErrCode = null;
        // Kept as the application context, so the later toast does not depend on the screen that
        // shared.
        shareContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** WeChat's reply to a share request (WXEntryActivity passes BaseResp.errCode here). */
    public static void onShareResp(int errCode) {
        // Replies that arrive with no share marked are ignored.
        if (sharing) shareErrCode = errCode;
    }

    /**
     * Judges the share started by markSharing once WeChat has replied: a toast says whether it
     * went through, and AppConfig.shareTag is cleared. Without a reply yet, nothing happens.
     */
    public static void checkShareResult() {
        // Does nothing until both a marked share and its reply exist, so it can be called again
        // and again until WeChat answers.
        if (!sharing || shareErrCode == null) return;
        boolean ok = shareErrCode == BaseResp.ErrCode.ERR_OK;
        sharing = false;
        shareErrCode = null;
        AppConfig.shareTag = "";
        showToast(shareContext, ok ? "分享成功" : "分享失败");
    }

    /** JPEG bytes for a WeChat thumbnail (at most 150 px a side, under 32 KB). */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // The longest side is scaled to 150 px, so 600×300 becomes 150×75; smaller bitmaps are
        // kept as they are. max(1, …) prevents division by zero and keeps each side at least 1 px.
        float scale = Math.min(1f, 150f / Math.max(1, Math.max(w, h)));
        Bitmap small = scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true) : bitmap;
        byte[] out = null;
        // Tries quality 90, 70, 50, 30 and 10 until the result is under 32 KB. If even quality 10
        // is too big, those bytes are returned anyway.
        for (int q = 90; q >= 10; q -= 20) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            small.compress(Bitmap.CompressFormat.JPEG, q, buf);
            out = buf.toByteArray();
            if (out.length < 32 * 1024) break;
        }
        // The scaled copy is always recycled. The caller's bitmap is recycled only when recycle is
        // set.
        if (small != bitmap) small.recycle();
        if (recycle) bitmap.recycle();
        return out;
    }

    /** Copies text to the clipboard. */
    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) return;
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        showToast(context, "复制成功");
    }
}
