package com.lorvirel.xss.adn;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A shared thread pool for the ad adapters, and a way back to the UI thread.
 */
public class ThreadUtils {

    /**
     * Unbounded cached pool: a task that finds no idle thread gets a new one, and idle threads are
     * reused.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "adn");
        // Daemon threads, so queued or running work never keeps the process from exiting.
        t.setDaemon(true);
        return t;
    });

    public static Future<?> runOnThreadPool(Runnable task) {
        return POOL.submit(task);
    }

    public static <T> Future<T> runOnThreadPool(Callable<T> task) {
        return POOL.submit(task);
    }

    /** Runs task on the UI thread: at once when already there, otherwise posted to it. */
    public static void runOnUIThreadByThreadPool(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
