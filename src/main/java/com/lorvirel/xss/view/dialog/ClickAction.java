package com.lorvirel.xss.view.dialog;

/**
 * What the button of a tips dialog does (see BaseActivity.showTipsDialog).
 */
public class ClickAction {

    /**
     * This does nothing by default. A subclass supplies what the button does.
     */
    public void onClick() {
    }
}
