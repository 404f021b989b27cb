/*
 * Click action that asks the held MineFragment to start LingQuanActivity. It keeps no state beyond
 * that fragment reference.
 */
package com.lorvirel.xss.view.fragment;

import com.lorvirel.xss.view.activity.LingQuanActivity;
import com.lorvirel.xss.view.dialog.ClickAction;

/**
 * 打开优惠券页面
 */
class OpenCouponClick extends ClickAction {

    final MineFragment fragment;

    OpenCouponClick(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
        fragment.startActivity(LingQuanActivity.class);
    }
}
