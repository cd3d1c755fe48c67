/*
 * Wraps a title bar view and sets its title, back button and right-side actions through chained
 * calls. The constructor decides which view is the bar. Each setter finds its child inside that
 * view and skips quietly when the child is missing, except addAction, which needs the actions
 * container to be present.
 */
package cn.m4399.operate.support.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.support.ResUtils;

/**
 * Binds a page's title bar (m4399_navigation_bar): title, back button and actions on the right.
 */
public class TitleBar {
    protected final View bar;

    public TitleBar(View root) {
        int id = ResUtils.id("m4399_navigation_bar");
        // The root may be the bar itself or may contain it. When neither holds, the root itself is
        // used as the bar.
        this.bar = root.getId() == id || root.findViewById(id) == null ? root : root.findViewById(id);
    }

    public TitleBar setTitle(CharSequence title) {
        View view = bar.findViewById(ResUtils.id("m4399_nav_title"));
        // A missing title view, or one that cannot show text, is skipped.
        if (view instanceof TextView) {
            ((TextView) view).setText(title);
        }
        return this;
    }

    public TitleBar setTitle(int titleId) {
        return setTitle(ResUtils.getString(titleId));
    }

    public TitleBar setBackListener(View.OnClickListener listener) {
        View back = bar.findViewById(ResUtils.id("m4399_nav_return"));
        if (back != null) {
            back.setOnClickListener(listener);
            // A null listener hides the back button and any other listener shows it, so this call
            // also controls whether the button is visible.
            back.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public TitleBar setOnBackListener(View.OnClickListener listener) {
        return setBackListener(listener);
    }

    public TitleBar setOnBackClickListener(View.OnClickListener listener) {
        return setBackListener(listener);
    }

    /** Adds the view of the given layout to the right side, with its click action. */
    public TitleBar addAction(int layoutId, View.OnClickListener listener) {
        ViewGroup actions = (ViewGroup) bar.findViewById(ResUtils.id("m4399_nav_actions"));
        // Inflating with the container but not attaching gives the action layout params from the
        // container; addView below then adds it exactly once.
        View action = LayoutInflater.from(bar.getContext()).inflate(layoutId, actions, false);
        action.setOnClickListener(listener);
        actions.addView(action);
        return this;
    }

    /**
     * bind, like setOnBackListener and setOnBackClickListener for the back button, is another name
     * for the same call.
     */
    public TitleBar bind(int layoutId, View.OnClickListener listener) {
        return addAction(layoutId, listener);
    }
}
