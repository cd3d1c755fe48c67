/*
 * Passes both start calls unchanged to SpinnerAnimator, so SpinnerAnimator.stop also stops a
 * spinner started here.
 */
package cn.m4399.operate.support.component.progress;

import android.widget.ImageView;

/**
 * Another name for {@link SpinnerAnimator}.
 */
public class ProgressAnimator {
    public static void start(ImageView view, int color, int style) {
        SpinnerAnimator.start(view, color, style);
    }

    public static void start(ImageView view) {
        SpinnerAnimator.start(view);
    }
}
