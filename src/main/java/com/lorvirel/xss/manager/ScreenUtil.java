package com.lorvirel.xss.manager;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** A width in pixels that fits the screen: the given width, at most the screen's. */
    public static int adaptWidth(Context context, int width) {
        // Never wider than the screen. A smaller width is kept as it is: 400 on a 1080 px screen
        // stays 400, and 2000 becomes 1080.
        return Math.min(width, getScreenWidth(context));
    }
}
