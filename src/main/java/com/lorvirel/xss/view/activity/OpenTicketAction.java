package com.lorvirel.xss.view.activity;

import android.content.Intent;

import com.lorvirel.xss.view.dialog.ClickAction;

/**
 * The "领提现券" button of the withdrawal screen's coupon explanation: opens the coupon screen, as the
 * coupon task's button does (request code 1, so an OK result closes the withdrawal screen too).
 */
class OpenTicketAction extends ClickAction {
    final TiXianActivity host;

    OpenTicketAction(TiXianActivity host) {
        this.host = host;
    }

    @Override
    public void onClick() {
        // Keep request code 1. The withdrawal screen's result handling keys on it, as it does for
        // the coupon task's button.
        host.startActivityForResult(new Intent(host, LingQuanActivity.class), 1);
    }
}
