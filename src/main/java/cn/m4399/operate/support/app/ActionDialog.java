/*
 * Adds nothing to AbsDialog; it passes the activity and options straight through.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;

/**
 * A dialog whose content layout holds the views its subclass binds to actions.
 */
public abstract class ActionDialog extends AbsDialog {
    public ActionDialog(Activity activity, Options<?> options) {
        super(activity, options);
    }
}
