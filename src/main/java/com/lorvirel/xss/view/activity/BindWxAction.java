package com.lorvirel.xss.view.activity;

import com.lorvirel.xss.view.dialog.ClickAction;
import com.wlj.wukong.R;

/**
 * The "去绑定" button of the withdrawal screen's "bind WeChat first" notice: does what the screen's
 * bindwx button does.
 */
class BindWxAction extends ClickAction {
    final TiXianActivity host;

    BindWxAction(TiXianActivity host) {
        this.host = host;
    }

    @Override
    public void onClick() {
        // Runs the screen's own bindwx listener, so both buttons behave the same. The host layout
        // must contain bindwx.
        host.findViewById(R.id.bindwx).performClick();
    }
}
