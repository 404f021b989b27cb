package com.lorvirel.xss.view.fragment;

import android.view.View;

import com.wlj.wukong.R;

/**
 * The "mine" page that OpenCouponClick opens the coupon screen from: an empty page.
 */
public class MineFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * There is nothing to set up, because the layout is shown as inflated.
     */
    @Override
    protected void initView(View root) {
    }
}
