/*
 * Downloads an APK with DownloadManager and then opens the installer on it. The constructor builds
 * the request into the app's external Downloads folder. It registers a completion receiver,
 * enqueues the request and keeps its id. The receiver acts only on that id: it unregisters itself
 * and calls install, which resolves the file's URI and starts a view intent for it. A
 * RuntimeException while setting up shows a failure toast instead.
 */
package com.lorvirel.xss.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * Downloads an APK with the system DownloadManager (shown in the notification bar) and opens the
 * installer when it is done. The download starts on construction.
 */
public class ApkDownloader {

    private final Context context;
    private long downloadId = -1;

    /**
     * fileName: the file's name without ".apk"; title: the notification title (null = fileName);
     * quiet: no "download started" toast.
     */
    public ApkDownloader(Context context, String fileName, String url, String title, boolean quiet) {
        // The receiver is registered on this context, so the application context keeps it apart
        // from the calling screen's lifetime.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            DownloadManager dm = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
            req.setTitle(title != null ? title : fileName);
            req.setMimeType("application/vnd.android.package-archive");
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            req.setDestinationInExternalFilesDir(this.context, Environment.DIRECTORY_DOWNLOADS, fileName + ".apk");
            BroadcastReceiver done = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // The -2 default differs from the initial -1, so a broadcast without an id
                    // never matches, even before enqueue has returned.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2) != downloadId) return;
                    ApkDownloader.this.context.unregisterReceiver(this);
                    install(dm);
                }
            };
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // From API 33 an export flag can be passed. Exported lets the system's completion
            // broadcast reach the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.context.registerReceiver(done, filter, Context.RECEIVER_EXPORTED);
            } else {
                this.context.registerReceiver(done, filter);
            }
            // The receiver is registered before enqueueing, so a completion broadcast cannot
            // arrive before anything is listening.
            downloadId = dm.enqueue(req);
            if (!quiet) AppUtils.showToast(this.context, "开始下载");
        } catch (RuntimeException e) {
            AppUtils.showToast(this.context, "下载失败");
        }
    }

    private void install(DownloadManager dm) {
        Uri apk = dm.getUriForDownloadedFile(downloadId);
        // DownloadManager gives null when the download did not succeed, and then no installer
        // opens.
        if (apk == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the application context is not an activity. The read grant
        // lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Errors such as no activity handling the intent are swallowed without a message.
            context.startActivity(intent);
        } catch (RuntimeException ignored) {
        }
    }
}
