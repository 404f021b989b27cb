package com.lorvirel.xss.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.update.UpdateChecker;
import com.lorvirel.xss.util.AppUtils;

/**
 * Base of the main tabs: inflates getLayoutId(), then calls initView with the root view. The
 * activity is set from onAttach on, so replies arriving later can still use it.
 */
public abstract class BaseFragment extends Fragment {

    /** The activity this fragment is attached to. */
    protected Activity activity;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept. Otherwise onCreateView falls back to getActivity().
        if (context instanceof Activity) activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) activity = getActivity();
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // initView runs before the view is returned, while getView() is still null. getViewById
        // works because it reads rootView.
        initView(rootView);
        return rootView;
    }

    /** The layout of this tab. */
    protected abstract int getLayoutId();

    /** Sets up the views of root (getViewById works from here on). */
    protected abstract void initView(View root);

    /** Shows the user's info; null when signed out. */
    protected void onUserInfoLoaded(ArrayMap<String, Object> userInfo) {
    }

    /** Fetches the user's info again (into AppConfig.userInfo) and passes it to onUserInfoLoaded. */
    public void checkUpdate() {
        // Without an activity there is no context for the request.
        if (activity == null) return;
        new UpdateChecker(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // The reply may arrive after the fragment has left its activity, and then nothing
                // is shown.
                if (isAdded()) onUserInfoLoaded(data);
            }
        }).update();
    }

    // ---------- views and text ----------

    public View getViewById(int id) {
        // This falls back to getView() and gives null while no view exists.
        View root = rootView != null ? rootView : getView();
        return root == null ? null : root.findViewById(id);
    }

    /** Text of a view of this tab (HTML rendered). */
    public void setFragmentText(int id, Object text) {
        AppUtils.setText(getViewById(id), text);
    }

    /** Text of a view inside parent (HTML rendered). */
    public void setViewText(View parent, int id, Object text) {
        if (parent != null) AppUtils.setText(parent.findViewById(id), text);
    }

    /** Text of a view of a dialog's window (HTML rendered). */
    public void setWindowText(Window window, int id, Object text) {
        if (window != null) AppUtils.setText(window.findViewById(id), text);
    }

    /** Text of a view of another activity (HTML rendered). */
    public void setActivityText(Activity target, int id, Object text) {
        if (target != null) AppUtils.setText(target.findViewById(id), text);
    }

    // ---------- values ----------

    /** An int from a number or numeric text; 0 for null or anything else. */
    public int toInt(Object value) {
        return AppUtils.toInt(value);
    }

    /** Text of a value: "" for null; whole decimals without ".0". */
    public String toStringSafe(Object value) {
        return AppUtils.toText(value);
    }

    /** Null, empty or blank. */
    public boolean isEmpty(Object value) {
        return AppUtils.isEmpty(value);
    }

    // ---------- screen ----------

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(activity, cls));
    }

    /** transparent: the status bar is see-through and the tab is drawn under it (a spacer of getStatusBarHeight() fills it). */
    public void setStatusBarStyle(boolean transparent) {
        if (activity == null) return;
        Window window = activity.getWindow();
        if (transparent) {
            // The translucent flag would keep a tint over the status bar colour, so it is cleared
            // before the colour is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // Content is laid out under the status bar. STABLE keeps the insets fixed as the bars
            // show and hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            // This resets only the layout flags. The window flags and colour set above stay.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /** Height of the status bar in pixels. */
    public int getStatusBarHeight() {
        if (activity == null) return 0;
        // The height is looked up by name in the platform resources and is 0 when the device has
        // no such value.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Settings for pages shown in the tab: JavaScript, DOM storage, fit to width. */
    public void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // An https page may load some http content, such as images.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
