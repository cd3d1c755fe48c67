/*
 * A ConfirmDialog whose single button hands off to BindPhoneDialog. The callback is told only when
 * that dialog closes with RESULT_BOUND.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.extension.person.BindPhoneDialog;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Asks the user to bind a phone before taking a coupon; the button opens the binding page and a
 * bound phone is reported to the callback.
 */
class CouponVerifyDialog extends ConfirmDialog {

    CouponVerifyDialog(final Activity activity, final String title, String message, String buttonText,
                       final String buttonUrl, boolean showClose, final ResultCallback<Void> onBound) {
        // The prompt is cancelable only when showClose is true.
        super(activity, new AbsDialog.Builder()
                .title(title)
                .cancelable(showClose)
                .positive(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This prompt is dismissed before the binding dialog opens, so the two
                        // never show together.
                        dialog.dismiss();
                        final BindPhoneDialog bind = new BindPhoneDialog(activity, title, buttonUrl, false);
                        bind.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface d) {
                                // Any other outcome, such as closing without binding, leaves
                                // onBound uncalled, so the caller hears nothing in that case.
                                if (bind.result == BindPhoneDialog.RESULT_BOUND) {
                                    onBound.onResult(new AlResult<Void>(AlResult.CODE_OK, true, ""));
                                }
                            }
                        });
                        bind.show();
                    }
                }), message);
    }
}
