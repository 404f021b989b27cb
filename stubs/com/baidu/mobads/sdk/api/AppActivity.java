// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api): no network, no real ad or content.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The landing page of a content row opened from a CpuAdView. It tells that view's listener
 * onLpContentStatus "scroll" when the page scrolls and "jump" when "下一篇" opens another item,
 * and onExitLp when the page closes.
 */
public class AppActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    private static CpuAdView.CpuAdViewInternalStatusListener pending;
    private CpuAdView.CpuAdViewInternalStatusListener listener;
    private TextView title;
    private int jumps;

    static void open(Context context, String title, CpuAdView.CpuAdViewInternalStatusListener listener) {
        pending = listener;
        Intent intent = new Intent(context, AppActivity.class).putExtra(EXTRA_TITLE, title);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pending;
        pending = null;
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        page.addView(title);
        Button next = new Button(this);
        next.setText("下一篇");
        next.setOnClickListener(v -> {
            jumps++;
            title.setText(getIntent().getStringExtra(EXTRA_TITLE) + " · 下一篇" + jumps);
            report("jump");
        });
        page.addView(next);
        ScrollView scroll = new ScrollView(this);
        TextView body = new TextView(this);
        StringBuilder text = new StringBuilder();
        // Fixed local text, where the real landing page shows fetched content.
        for (int i = 1; i <= 60; i++) text.append("正文（替身）第").append(i).append("段\n");
        body.setText(text);
        scroll.addView(body);
        scroll.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if (y != oldY) report("scroll");
        });
        page.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(page);
    }

    private void report(String act) {
        if (listener == null) return;
        Map<String, Object> data = new HashMap<>();
        data.put("act", act);
        listener.onLpContentStatus(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) listener.onExitLp();
        listener = null;
    }
}
