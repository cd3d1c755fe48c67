/*
 * Posts delayed work to one shared main-thread Handler and removes pending work from it; cancel
 * drops every pending post of the given Runnable.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

public class UiThread {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    public static void cancel(Runnable cancel) {
        handler.removeCallbacks(cancel);
    }
}
