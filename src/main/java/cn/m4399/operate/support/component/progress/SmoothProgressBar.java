/*
 * Shows progress out of 100 as a horizontal bar. It animates forward steps and hides itself once
 * the value reaches 100.
 */
package cn.m4399.operate.support.component.progress;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A thin horizontal bar showing how far a page has loaded; it hides itself when done.
 */
public class SmoothProgressBar extends ProgressBar {
    private ObjectAnimator animator;

    public SmoothProgressBar(Context context) {
        this(context, null);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void changeProgress(int progress, boolean smooth) {
        // A running animation is cancelled first, so it cannot overwrite the new value later.
        if (animator != null) {
            animator.cancel();
        }
        // Reaching 100 hides the bar, and any lower value shows it again, for example when a new
        // page starts.
        setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        // Only forward steps below 100 animate, such as 20 to 60 over 300 ms. Going backwards,
        // reaching 100 or passing smooth=false sets the value at once.
        if (smooth && progress > getProgress() && progress < 100) {
            animator = ObjectAnimator.ofInt(this, "progress", getProgress(), progress);
            animator.setDuration(300);
            animator.start();
        } else {
            setProgress(progress);
        }
    }
}
