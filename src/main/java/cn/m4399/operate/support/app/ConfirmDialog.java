/*
 * Sets the content string as the options' message, changing the passed options object, before
 * AbsDialog builds the dialog.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;

/**
 * A message with buttons to confirm or cancel.
 */
public class ConfirmDialog extends ActionDialog {
    public ConfirmDialog(Activity activity, Options<?> options) {
        super(activity, options);
    }

    public ConfirmDialog(Activity activity, Options<?> options, CharSequence content) {
        super(activity, options.message(content));
    }

    public ConfirmDialog(Activity activity, Options<?> options, int contentId) {
        // The id is read with the activity's getString before the options are changed.
        this(activity, options, activity.getString(contentId));
    }
}
