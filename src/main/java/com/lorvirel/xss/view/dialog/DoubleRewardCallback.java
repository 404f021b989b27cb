/*
 * Updates an open DeiFenDialog once the doubling reward video has paid out: the doubling button
 * goes and the coin line shows the amount from the reply.
 */
package com.lorvirel.xss.view.dialog;

import android.util.ArrayMap;
import android.view.View;

import com.lorvirel.xss.manager.RewardVideoManager;
import com.wlj.wukong.R;

/**
 * 翻倍视频看完：显示翻倍后到账的金币，隐藏翻倍按钮
 */
class DoubleRewardCallback extends RewardVideoManager.RewardVideoCallback {

    final DeiFenDialog dialog;

    DoubleRewardCallback(DeiFenDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onRewardGranted(ArrayMap<String, Object> result) {
        dialog.findViewById(R.id.fanbei).setVisibility(View.GONE);
        // The reply's reward is prefixed with a plus sign, for example +30.
        dialog.setText(R.id.jinbi, "+" + dialog.tostring(result.get("reward")));
        dialog.findViewById(R.id.show_jinbi).setVisibility(View.VISIBLE);
    }
}
