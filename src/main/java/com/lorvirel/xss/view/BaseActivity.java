package com.lorvirel.xss.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.update.UpdateChecker;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.view.dialog.ClickAction;
import com.lorvirel.xss.view.dialog.TipsDialog;

import java.math.BigDecimal;

/**
 * Base of the app's screens. onCreate calls onLoadContentView (set the layout there) and then
 * onLoad. The helpers are public because helper classes of the screens call them.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    /** This screen, as an Activity and as a Context. */
    public Activity mActivity;
    public Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onLoadContentView and onLoad, so subclasses can already use them there.
        mActivity = this;
        mContext = this;
        // The layout comes before onLoad, so onLoad can find its views.
        onLoadContentView();
        onLoad(savedInstanceState);
    }

    /** Sets the layout. */
    protected void onLoadContentView() {
    }

    /** Runs once the layout is set. */
    protected void onLoad(Bundle savedInstanceState) {
    }

    /** Shows the user's info (from AppConfig.userInfo or updateuser). */
    protected void setProFile(ArrayMap<String, Object> info) {
    }

    /** Clicks of the views given to setOnClickListener(int[]). */
    @Override
    public void onClick(View v) {
    }

    // ---------- text ----------

    public void setText(int viewId, Object value) {
        AppUtils.setText(findViewById(viewId), value);
    }

    public void setText(View parent, int viewId, Object value) {
        if (parent != null) AppUtils.setText(parent.findViewById(viewId), value);
    }

    public void setText(Window window, int viewId, Object value) {
        if (window != null) AppUtils.setText(window.findViewById(viewId), value);
    }

    // ---------- values ----------

    /** An int from a number or numeric text; 0 for null or anything else. */
    public int parseint(Object value) {
        return AppUtils.toInt(value);
    }

    /** Text of a value: "" for null; whole decimals without ".0". */
    public String tostring(Object value) {
        return AppUtils.toText(value);
    }

    /** Null, empty or blank. */
    public boolean strempty(Object value) {
        return AppUtils.isEmpty(value);
    }

    /** A number without trailing zeros: 1.0 gives "1", 0.50 gives "0.5". */
    public String delzero(float value) {
        // Float.toString gives the shortest decimal text, so 0.1f becomes "0.1" and not its binary
        // expansion. toPlainString turns 100's "1E+2" back into "100".
        return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
    }

    public int diptopx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    // ---------- screen ----------

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** Status bar fully transparent with the layout drawn under it; darkIcons for a light header. */
    public void setStatusBarFullTransparent(boolean darkIcons) {
        Window window = getWindow();
        // The translucent flag must go and the bar-background flag must be on, or the status bar
        // colour has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN draws the layout under the bar. LAYOUT_STABLE keeps the insets steady
        // while bars show or hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkIcons) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /** Status bar in the colour colorRes; fullScreen draws the layout under it; darkIcons for a light colour. */
    public void setStatusBar(int colorRes, boolean fullScreen, boolean darkIcons) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // colorRes is a colour resource id, not a colour value.
        window.setStatusBarColor(getResources().getColor(colorRes, getTheme()));
        int flags = fullScreen ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0;
        if (darkIcons) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /** Height of the status bar in pixels. */
    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The system dimen is looked up by name; 0 when the platform has none.
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** This screen handles the clicks of these views in onClick. */
    public void setOnClickListener(int[] viewIds) {
        for (int id : viewIds) {
            View v = findViewById(id);
            // Ids that are not in this layout are skipped.
            if (v != null) v.setOnClickListener(this);
        }
    }

    // ---------- messages ----------

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog with a title, a message (HTML) and one button that closes it and runs action (may
     * be null). cancelable: back and a touch outside close it too.
     */
    public void showTipsDialog(String title, String message, String buttonText, boolean cancelable, ClickAction action) {
        // No dialog on a screen that is closing, where showing one can fail.
        if (isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(AppUtils.display(message))
                .setPositiveButton(buttonText, (d, which) -> {
                    // Closed before the action runs, so the action can open another dialog or
                    // screen.
                    d.dismiss();
                    if (action != null) action.onClick();
                })
                .create();
        // One flag covers both the back key and a touch outside, since a dialog that is not
        // cancelable ignores outside touches.
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /** The tips screen (TipsDialog) with this title and message. */
    public void showCustomTipsDialog(String title, String message) {
        Intent intent = new Intent(this, TipsDialog.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        startActivity(intent);
    }

    // ---------- user ----------

    /** Fetches the user's info again (AppConfig.userInfo) and shows it with setProFile. */
    public void updateuser() {
        // Only success is handled. On errors, or when signed out, the shown info stays as it is.
        new UpdateChecker(this, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                setProFile(data);
            }
        }).update();
    }
}
