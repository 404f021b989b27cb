package com.lorvirel.xss.fview.util;

import android.content.Context;

/** Screen sizes in px. */
public class ScreenUtil {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
