/*
 * Queues runnables on one Handler bound to the main looper, so they run on the main thread, either
 * at once or after a delay in ms.
 */
package com.lanvaria.normalwifi.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class HandlerUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
