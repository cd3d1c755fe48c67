/*
 * Queues work on the main looper; even a call made on the main thread runs later, not inline.
 */
package com.elvatix.library.diagnostics;

import android.os.Handler;
import android.os.Looper;

/**
 * 切换到主线程执行
 */
public class ThreadUtil {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        sHandler.post(runnable);
    }
}
