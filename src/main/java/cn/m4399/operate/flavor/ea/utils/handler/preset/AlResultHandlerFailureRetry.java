/*
 * Shows a non-cancelable confirm dialog while results fail, and forwards successful results to the
 * delegate. The dialog's only button calls the supplied retry listener, so the next result comes
 * back through handle. A success closes the dialog before it is passed on.
 */
package cn.m4399.operate.flavor.ea.utils.handler.preset;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.AlResultHandler;
import cn.m4399.operate.AlResultCallback;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

public class AlResultHandlerFailureRetry<T> extends ConfirmDialog implements AlResultHandler<T> {

    public AlResultHandlerFailureRetry(Activity context, final RetryListener retryCallback) {
        super(context, new AbsDialog.Builder().width(ResUtils.dimenId("m4399_dialog_width_304"))
                .title(ResUtils.stringId("m4399_ea_al_result_handler_failure_dialog_title"))
                .cancelable(false)
                .positive(ResUtils.stringId("m4399_action_retry"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retryCallback.retry();
                    }
                }), ResUtils.stringId("m4399_ea_al_result_handler_failure_dialog_message"));
    }

    @Override
    public void handle(AlResult<T> result, AlResultCallback<T> delegate) {
        // Failed results never reach the delegate; a repeated failure only calls show again on the
        // same dialog.
        if (!result.success()) {
            show();
            return;
        }
        // Closed first so the retry prompt does not stay open after a retry succeeds.
        if (isShowing()) {
            dismiss();
        }
        delegate.onResult(result);
    }
}
