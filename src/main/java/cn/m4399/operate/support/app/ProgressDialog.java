/*
 * Shows a spinner with a message in a dialog that cannot be cancelled, using its own layout and
 * theme. initView writes the message and starts the spinner in the layout's image view. The static
 * helpers build the dialog, and show also displays it and returns it.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.widget.ImageView;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.component.progress.SpinnerAnimator;

/**
 * A spinner with a short message, shown while a job runs.
 */
public class ProgressDialog extends AbsDialog {
    private final CharSequence message;

    public ProgressDialog(Activity activity, CharSequence message) {
        // Because the dialog is built not cancelable, the code that shows it must also close it.
        super(activity, new DialogBuilder()
                .layout(ResUtils.layout("m4399_ope_support_dialog_progress"))
                .theme(ResUtils.style("m4399.Operate.Theme.Dialog.Progress"))
                .cancelable(false));
        this.message = message;
    }

    public ProgressDialog(Activity activity, int messageId) {
        // The text is looked up from the id once, when the dialog is made.
        this(activity, ResUtils.getString(messageId));
    }

    @Override
    protected void initView() {
        setViewText(ResUtils.id("m4399_id_tv_loading_message"), message);
        // Style 0 gives the thicker 3dp arc, in the progress colour.
        SpinnerAnimator.start((ImageView) findViewById(ResUtils.id("m4399_id_iv_cpb")),
                ResUtils.color("m4399_color_progress"), 0);
    }

    public static ProgressDialog create(Activity activity, CharSequence message) {
        return new ProgressDialog(activity, message);
    }

    public static ProgressDialog create(Activity activity, int messageId) {
        return new ProgressDialog(activity, messageId);
    }

    public static ProgressDialog show(Activity activity, CharSequence message) {
        ProgressDialog dialog = create(activity, message);
        dialog.show();
        return dialog;
    }

    public static ProgressDialog show(Activity activity, int messageId) {
        // The id is resolved first so both show overloads go through the same path.
        return show(activity, ResUtils.getString(messageId));
    }

    /**
     * open and showLoading are other names for show.
     */
    public static ProgressDialog open(Activity activity, CharSequence message) {
        return show(activity, message);
    }

    public static ProgressDialog showLoading(Activity activity, int messageId) {
        return show(activity, messageId);
    }
}
