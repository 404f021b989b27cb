package com.lorvirel.xss.view.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvirel.xss.view.BaseActivity;
import com.wlj.wukong.R;

/**
 * A news article from the home tab's feed: shows the URL of the extra "ref" in a WebView; links in it
 * open in the same view.
 */
public class NewsActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_news);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.news_back).setOnClickListener(v -> finish());
        webView = findViewById(R.id.news_web);
        WebSettings settings = webView.getSettings();
        // The page gets JavaScript and DOM storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links in this view instead of passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String ref = getIntent().getStringExtra("ref");
        // With a missing or empty ref, nothing is loaded and the page stays blank.
        if (!strempty(ref)) {
            webView.loadUrl(ref);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history, and only closes the screen when there is
        // none left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
