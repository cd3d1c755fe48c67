/*
 * Keeps at most one long toast alive. showHint cancels any earlier toast before it makes a new
 * one. hideHint cancels the toast and forgets it, so a second call does nothing.
 */
package cn.m4399.operate.video.record.sus;

import android.app.Activity;
import android.widget.Toast;

import cn.m4399.operate.support.ResUtils;

/** The hint shown above the control when recording starts: tap the control to finish. */
class SuspensionHint {
    private final Activity activity;
    private Toast toast;

    SuspensionHint(Activity activity) {
        this.activity = activity;
    }

    void showHint() {
        hideHint();
        toast = Toast.makeText(activity, ResUtils.stringId("m4399_record_suspension_hint"), Toast.LENGTH_LONG);
        toast.show();
    }

    void hideHint() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
