/*
 * Puts windows into short-edges cutout mode and can measure the top safe inset. applyActivity and
 * adjustDialog both go through adjustWindow, which edits the window's attributes and writes them
 * back. apply also posts a measurement to the activity's decor view, so the height arrives later,
 * on the view's thread.
 */
package cn.m4399.operate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

/**
 * Lays windows out into the notch (display cutout) area on API 28 and above, and measures the
 * notch height.
 */
@TargetApi(Build.VERSION_CODES.P)
class NotchHelper {
    /**
     * The cutout fields and methods used below exist only from API 28; this flag tells whether
     * they are available on the running device.
     */
    static final boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    void adjustLayout(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    private void adjustWindow(Window window) {
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            adjustLayout(params);
            // The attributes must be set back for the window to apply the changed cutout mode.
            window.setAttributes(params);
        }
    }

    void applyActivity(Activity activity) {
        adjustWindow(activity.getWindow());
    }

    void adjustDialog(Dialog dialog) {
        adjustWindow(dialog.getWindow());
    }

    /**
     * Applies the layout to the activity; with measure, reports the notch height (the top safe
     * inset) once the window is attached, or a failure when the screen has no notch.
     */
    void apply(Activity activity, final ResultCallback<Integer> callback, boolean measure) {
        applyActivity(activity);
        if (!measure || callback == null) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        // Posting delays the read until the decor view is attached; before that,
        // getRootWindowInsets returns null.
        decor.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decor.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout == null) {
                    // Having no insets, or insets with no cutout, both report failure with a
                    // height of 0.
                    callback.onResult(new AlResult<>(AlResult.BAD, 0));
                } else {
                    callback.onResult(new AlResult<>(AlResult.OK, cutout.getSafeInsetTop()));
                }
            }
        });
    }
}
