package com.lorvirel.xss.view.activity;

import android.os.Bundle;

import com.lorvirel.xss.manager.RewardVideoManager;
import com.lorvirel.xss.view.BaseActivity;
import com.wlj.wukong.R;

/**
 * The lucky wheel: a draw plays a reward video; while it plays the start button waits, and when the
 * video ends (closed or failed, see ZhuanPanCallback) the draw is over and the button is free again.
 */
public class ZhuanPanActivity extends BaseActivity {

    /** Scene of the wheel's reward video. It goes to the ad layer only; no ticket, so no server report. */
    private static final int REWARD_TYPE = 2;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_zhuanpan);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.zhuanpan_back).setOnClickListener(v -> finish());
        findViewById(R.id.zhuanpan_start).setOnClickListener(v -> {
            // Disabled at once, so a second tap cannot start another draw while the video loads.
            // Only onRewardVideoEnd enables it again.
            v.setEnabled(false);
            // Clears the previous draw's result text.
            setText(R.id.zhuanpan_state, "");
            // An empty ticket, so the draw is never reported to the server.
            RewardVideoManager.getInstance().requestRewardVideo(this, REWARD_TYPE, "", new ZhuanPanCallback(this));
        });
    }

    /** The draw's video has ended. */
    void onRewardVideoEnd() {
        // The video can end after the page has begun finishing; the views are then left alone.
        if (isFinishing()) {
            return;
        }
        setText(R.id.zhuanpan_state, getString(R.string.zhuanpan_done));
        findViewById(R.id.zhuanpan_start).setEnabled(true);
    }
}
