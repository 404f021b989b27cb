package com.lorvirel.xss.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.wlj.wukong.R;

/**
 * A detail page chosen by the String extra "act": "suipian" (phone fragments), "kankan" (browse and
 * earn) or "tixian" (withdrawal records). A titled page with a back button.
 */
public class DetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_page);
        // A missing or unknown act keeps the generic detail title.
        String act = getIntent().getStringExtra("act");
        int title = R.string.task_page_detail;
        // The act value is compared case-sensitively and must match the sender's spelling exactly.
        if ("suipian".equals(act)) {
            title = R.string.task_page_detail_suipian;
        } else if ("kankan".equals(act)) {
            title = R.string.task_page_detail_kankan;
        } else if ("tixian".equals(act)) {
            title = R.string.task_page_detail_tixian;
        }
        ((TextView) findViewById(R.id.task_page_title)).setText(title);
        findViewById(R.id.task_page_back).setOnClickListener(v -> finish());
    }
}
