/*
 * Each level maps one-to-one onto the matching android.util.Log call with no filtering or
 * formatting; the three-argument error also records the throwable's stack trace.
 */
package com.zeus.log.api;

import android.util.Log;

/**
 * The SDK's log: every line goes to logcat with its tag.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
