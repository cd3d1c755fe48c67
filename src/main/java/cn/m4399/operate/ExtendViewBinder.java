/*
 * Finds each custom button's view by id under a root view and sets that view's click listener.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.view.View;

/** Sets the extra buttons' click listeners on the views of an auth page. */
public class ExtendViewBinder {
    public static void bind(Activity page, AuthPageBuilder.CustomButton[] buttons) {
        // Searches the whole window's decor view, so the first view in the activity with the id
        // gets the listener.
        bind(page.getWindow().getDecorView(), buttons);
    }

    public static void bind(View root, AuthPageBuilder.CustomButton[] buttons) {
        if (root == null || buttons == null) {
            return;
        }
        for (AuthPageBuilder.CustomButton button : buttons) {
            // Null entries, and ids not found under the root, are skipped without error.
            View view = button == null ? null : root.findViewById(button.viewId);
            if (view != null) {
                view.setOnClickListener(button.listener);
            }
        }
    }
}
