// Stand-in for the Moku task-wall SDK (com.fendasz.moku.planet): no network, no real task wall.
package com.fendasz.moku.planet.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.fendasz.moku.planet.entity.MokuOptions;

/** startSdk opens the task wall: here a plain dialog titled with the options' titleText. */
public class MokuHelper {
    private static MokuOptions lastOptions;

    public static void startSdk(Activity activity, MokuOptions options) {
        lastOptions = options;
        String title = options != null ? options.getString("titleText") : null;
        new AlertDialog.Builder(activity)
                .setTitle(title != null ? title : "")
                .setMessage("任务墙（替身）")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The options of the last startSdk call, or null. */
    public static MokuOptions getLastOptions() {
        return lastOptions;
    }
}
