package com.lorvirel.xss.view.activity;

import android.os.Bundle;

import com.lorvirel.xss.view.BaseActivity;
import com.wlj.wukong.R;

/**
 * The sign-in screen, opened from the home tab's shortcut and sign-in prompt and from the task and
 * withdrawal screens.
 */
public class QianDaoActivity extends BaseActivity {

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_qiandao);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.qiandao_back).setOnClickListener(v -> finish());
    }
}
