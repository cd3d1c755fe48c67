/*
 * Shows a short toast on the main thread, either at once when already on it or by posting to a
 * Handler on the main looper, and starts activities from the application context.
 */
package cn.m4399.operate.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts from any thread, and starting an activity from the app context.
 */
public class ToastUtils {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void show(final CharSequence text) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContextHolder.context(), text, Toast.LENGTH_SHORT).show();
            }
        };
        // A toast needs a thread with a looper; posting lets calls from worker threads still show
        // it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sHandler.post(r);
        }
    }

    public static void show(int stringId) {
        show(ResUtils.getString(stringId));
    }

    public static void showRes(int stringId) {
        show(stringId);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int stringId) {
        show(stringId);
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startActivity(Intent intent) {
        Context context = AppContextHolder.context();
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; the flag
        // is added to the caller's own intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
