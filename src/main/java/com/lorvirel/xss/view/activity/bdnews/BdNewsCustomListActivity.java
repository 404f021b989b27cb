package com.lorvirel.xss.view.activity.bdnews;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.wlj.wukong.R;

/**
 * The custom Baidu news list the task tab's task 24 opens when AppConfig.useCustomNewsList is set (with the boolean extra isfinsh): a titled page with a back button.
 */
public class BdNewsCustomListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_page);
        ((TextView) findViewById(R.id.task_page_title)).setText(R.string.task_page_bd_news_custom);
        findViewById(R.id.task_page_back).setOnClickListener(v -> finish());
    }
}
