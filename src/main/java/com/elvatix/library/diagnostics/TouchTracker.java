/*
 * Runs tasks one at a time on a single shared background thread, in the order they were submitted.
 */
package com.elvatix.library.diagnostics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台单线程执行
 */
class TouchTracker {

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
