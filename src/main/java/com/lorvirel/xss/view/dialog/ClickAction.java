package com.lorvirel.xss.view.dialog;

/**
 * What the button of a tips dialog does (see BaseActivity.showTipsDialog).
 */
public interface ClickAction {
    void onConfirm();
}
