/*
 * Declares one callback, onBackPressed, that hands a boolean result back to its caller.
 */
package com.lorvirel.xss.view.custom;

/**
 * 返回键回调
 */
public interface BackPressListener {
    boolean onBackPressed();
}
