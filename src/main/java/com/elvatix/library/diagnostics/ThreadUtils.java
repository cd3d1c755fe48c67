/*
 * Same as ThreadUtil.post, under a second class name.
 */
package com.elvatix.library.diagnostics;

public class ThreadUtils {

    public static void post(Runnable runnable) {
        ThreadUtil.post(runnable);
    }
}
