package com.lorvirel.xss.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.wlj.wukong.R;

/**
 * The news-reading page the task tab's task 26 opens: a titled page with a back button.
 */
public class CsjNewsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the task_page layout with the other task pages; only the title differs.
        setContentView(R.layout.task_page);
        ((TextView) findViewById(R.id.task_page_title)).setText(R.string.task_page_csj_news);
        findViewById(R.id.task_page_back).setOnClickListener(v -> finish());
    }
}
