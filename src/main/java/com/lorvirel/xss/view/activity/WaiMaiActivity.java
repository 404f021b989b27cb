package com.lorvirel.xss.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.wlj.wukong.R;

/**
 * The food-delivery red-envelope page the task tab's task 17 opens: a titled page with a back button.
 */
public class WaiMaiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_page);
        ((TextView) findViewById(R.id.task_page_title)).setText(R.string.task_page_waimai);
        findViewById(R.id.task_page_back).setOnClickListener(v -> finish());
    }
}
