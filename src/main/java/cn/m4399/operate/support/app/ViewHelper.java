/*
 * Wraps one view so its text and click action, or a clickable child, can be set by chained calls.
 */
package cn.m4399.operate.support.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets the text and click action of one view by chained calls.
 */
public class ViewHelper {
    private final View view;

    public ViewHelper(View view) {
        this.view = view;
    }

    public ViewHelper setText(CharSequence text) {
        // A view that is not a TextView ignores the text.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public ViewHelper setOnClick(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }

    /** Puts the view of the given layout into this container and gives it the click action. */
    public ViewHelper setTextAndClick(int layoutId, View.OnClickListener listener) {
        // Works only when the wrapped view is a ViewGroup; any other view fails this cast.
        ViewGroup container = (ViewGroup) view;
        // The child takes layout params from the container without being attached, then is added
        // once by addView.
        View child = LayoutInflater.from(view.getContext()).inflate(layoutId, container, false);
        child.setOnClickListener(listener);
        container.addView(child);
        return this;
    }
}
