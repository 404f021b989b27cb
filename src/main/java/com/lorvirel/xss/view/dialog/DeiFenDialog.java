/*
 * Shows a reward result built from intent extras: jinbi, suipian and tixianquan each reveal their
 * row when positive, and the combination shown picks the header image. A positive fb_num adds a
 * button that requests reward video 1 with the ticket extra. A balance request fills in the jinbi
 * and suipian hints. A three-second countdown then turns on the close button, which runs DataSync
 * item 18 with a CloseCallback. The back key is ignored, and onDestroy releases the banner and the
 * timer.
 */
package com.lorvirel.xss.view.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.ArrayMap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.update.UpdateChecker;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.manager.AdBanner;
import com.lorvirel.xss.manager.DataSync;
import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.view.BaseActivity;
import com.wlj.wukong.R;

/**
 * 得分窗口
 */
public class DeiFenDialog extends BaseActivity {

	private int fanbeiCount = 0, jinbiCount = 0, tixianquanCount = 0;
	private float suipianCount = 0;
	private String ticket = "", tip = "";
	private AdBanner adBanner;
	private CountDownTimer closeTimer;

	//我的金币余额
	private void loadBalance() {
		// The response only fills the jinbi and suipian hints, so the request is skipped when
		// neither count is positive.
		if(jinbiCount == 0 && suipianCount == 0)
			return;
		new UpdateChecker(mActivity, new HttpCallback(){
			@Override
			public void onSuccess(ArrayMap<String, Object> data) {
				if(jinbiCount > 0) {
					setText(R.id.myjinbi_tag, "我的金币：" + data.get("point"));
					setText(R.id.myjinbi, "≈" + data.get("balance") + "元");
					findViewById(R.id.show_myjinbi).setVisibility(View.VISIBLE);
				}
				if(suipianCount > 0) {
					setText(R.id.suipian_tip, "集齐" + data.get("fragment_quota") + "枚手机碎片兑换手机");
					findViewById(R.id.suipian_tip).setVisibility(View.VISIBLE);
				}
			}
		}).update();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks let onDestroy run even if these were never created.
		if(adBanner != null)
			adBanner.destroy();
		if(closeTimer != null)
			closeTimer.cancel();
	}

	@Override
	protected void onLoadContentView() {
		setContentView(R.layout.dialog_deifen);
		setStatusBar(R.color.tanchuangbg, false, false);
	}

	@Override
	public void onBackPressed() {
	}

	//程序初始载入（不含加载异常）
	@Override
	protected void onLoad(Bundle savedInstanceState) {
		adBanner = new AdBanner(mContext);
		AppConfig.dialogShowing = true;
		//数据广告
		adBanner.load((LinearLayout) findViewById(R.id.ad));
		//传回数据
		Intent intent = getIntent();
		//翻倍数量
		if(intent.hasExtra("fb_num"))
			fanbeiCount = intent.getIntExtra("fb_num", 0);
		// Each extra is read only if present, so missing ones keep the field defaults of 0 or the
		// empty string. suipian is read as a float, the other counts as ints.
		if(intent.hasExtra("jinbi"))
			jinbiCount = intent.getIntExtra("jinbi", 0);
		if(intent.hasExtra("suipian"))
			suipianCount = intent.getFloatExtra("suipian", 0);
		if(intent.hasExtra("tixianquan"))
			tixianquanCount = intent.getIntExtra("tixianquan", 0);
		if(intent.hasExtra("ticket"))
			ticket = intent.getStringExtra("ticket");
		if(intent.hasExtra("tip"))
			tip = intent.getStringExtra("tip");
		//点击开启翻倍
		if(fanbeiCount > 0) {
			//开启红包
			findViewById(R.id.fanbei).setOnClickListener(view -> {
				//观看红包广告(Id=1)
				RewardVideoManager.getInstance().requestRewardVideo(mContext, 1, ticket, new DoubleRewardCallback(this));
			});
			setText(R.id.fanbei_text, AppConfig.fanbeiText);
			findViewById(R.id.fanbei).setVisibility(View.VISIBLE);
		}
		//赋值得分数字
		int count = 0;
		// count ends between 0 and 3, the number of reward rows made visible. Together with which
		// counts are positive, it selects the header image below.
		if(jinbiCount > 0) {
			count++;
			setText(R.id.jinbi, "+" + jinbiCount);
			findViewById(R.id.show_jinbi).setVisibility(View.VISIBLE);
		}
		if(suipianCount > 0) {
			count++;
			setText(R.id.suipian, "+" + delzero(suipianCount));
			findViewById(R.id.show_suipian).setVisibility(View.VISIBLE);
		}
		if(tixianquanCount > 0) {
			count++;
			setText(R.id.tixianquan, "+" + delzero(tixianquanCount));
			findViewById(R.id.show_tixianquan).setVisibility(View.VISIBLE);
		}
		// At most one of the checks below matches: jinbi 50 with tixianquan 1 gives count 2 and
		// deifen_5. With count 0, the image from the layout stays.
		ImageView tag = (ImageView) findViewById(R.id.tag_img);
		//三种单图标
		if (count == 1 && jinbiCount > 0) {
			tag.setImageResource(R.drawable.deifen_1);
		}
		if (count == 1 && suipianCount > 0) {
			tag.setImageResource(R.drawable.deifen_2);
		}
		if (count == 1 && tixianquanCount > 0) {
			tag.setImageResource(R.drawable.deifen_3);
		}
		//三种双图标
		if (count == 2 && jinbiCount > 0  && suipianCount > 0) {
			tag.setImageResource(R.drawable.deifen_4);
		}
		if (count == 2 && jinbiCount > 0 && tixianquanCount > 0) {
			tag.setImageResource(R.drawable.deifen_5);
		}
		if (count == 2 && suipianCount > 0 && tixianquanCount > 0) {
			tag.setImageResource(R.drawable.deifen_6);
		}
		//三图标
		if(count == 3)
			tag.setImageResource(R.drawable.deifen_7);
		//拉伸横向收集碎片
		if(suipianCount > 0 && count <= 2) {
			// The suipian hint is widened to 105dp when at most two reward rows are shown.
			TextView suipian_tip = (TextView) findViewById(R.id.suipian_tip);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) suipian_tip.getLayoutParams();
			lp.width = diptopx(105);
			suipian_tip.setLayoutParams(lp);
		}
		//文案说明提示
		if(!strempty(tip))
			setText(R.id.tip, tip);
		//异步查询余额数据
		loadBalance();
		//倒计时按钮
		closeTimer = new CountDownTimer(3000, 1000){
			@Override
			public void onFinish() {
				TextView channel = (TextView) findViewById(R.id.channel);
				channel.setText("");
				channel.setBackgroundResource(R.drawable.close);
				channel.setOnClickListener(view -> {
					// The listener first replaces itself with a no-op, so repeated taps cannot
					// start the sync twice.
					view.setOnClickListener(view1 -> {});
					DataSync.getInstance().sync(mContext, 18, new CloseCallback(DeiFenDialog.this));
				});
			}
			@Override
			public void onTick(long ms) {
				// Adding 1000 before dividing rounds the remaining time up, e.g. 2998ms left shows
				// 3s and 998ms shows 1s.
				setText(R.id.channel, (ms + 1000) / 1000 + "s");
			}
		}.start();
		//光环旋转动画
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// The linear interpolator keeps the rotation speed constant instead of easing in and out.
		operatingAnim.setInterpolator(new LinearInterpolator());
		findViewById(R.id.guanghuan).startAnimation(operatingAnim);
	}
}
