package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.extension.person.BindPhoneDialog;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * A coupon needs a bound phone: the prompt's button opens the bind-phone page at the given URL,
 * and a phone bound there is reported to the callback.
 */
class CouponVerifyDialog extends ConfirmDialog {
    CouponVerifyDialog(final Activity activity, final String title, String message, String buttonText,
            final String buttonUrl, boolean showClose, final ResultCallback<Void> callback) {
        super(activity, new AbsDialog.Builder()
                .title(title)
                .cancelable(showClose)
                .positive(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final BindPhoneDialog bind = new BindPhoneDialog(activity, title, buttonUrl, false);
                        bind.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface d) {
                                if (bind.result == BindPhoneDialog.RESULT_BOUND
                                        || bind.result == BindPhoneDialog.RESULT_CLOSED) {
                                    callback.onResult(AlResult.OK);
                                }
                            }
                        });
                        bind.show();
                    }
                }), message);
    }
}
