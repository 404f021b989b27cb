/*
 * Shows the intent's message extra, with an optional title extra, over a translucent black
 * background. The ok and close buttons both finish the screen, and the back key is ignored.
 */
package com.lorvirel.xss.view.dialog;

import android.graphics.Color;
import android.os.Bundle;

import com.lorvirel.xss.view.BaseActivity;
import com.wlj.wukong.R;

/**
 * 消息提示框
 */
public class TipsDialog extends BaseActivity {

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onLoadContentView() {
		setContentView(com.wlj.wukong.R.layout.dialog_tips);
		setStatusBarFullTransparent(false);
		findViewById(com.wlj.wukong.R.id.bg).setBackgroundColor(Color.parseColor("#99000000"));
	}

	//初始载入
	@Override
	protected void onLoad(Bundle savedInstanceState) {
		// Without a title extra, the title from the layout stays.
		if(getIntent().hasExtra("title"))
			setText(R.id.title, getIntent().getStringExtra("title"));
		setText(R.id.message, getIntent().getStringExtra("message"));
		//我知道了
		findViewById(com.wlj.wukong.R.id.ok).setOnClickListener(view -> finish());
		//监听触摸 x关闭
		findViewById(com.wlj.wukong.R.id.channel).setOnClickListener(view -> finish());
	}
}
