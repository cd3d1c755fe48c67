/*
 * Intercepts network errors: the first one shows a dialog whose retry button calls the given
 * listener, and later errors while it is open only show a toast. Any other result, successful or
 * not, closes the dialog and goes to the delegate.
 */
package cn.m4399.operate.flavor.ea.utils.handler.preset;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.component.NetworkErrorDialog;
import cn.m4399.operate.AlResultHandler;
import cn.m4399.operate.AlResultCallback;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;

public class AlResultHandlerNetworkErrorRetry<T> extends NetworkErrorDialog implements AlResultHandler<T> {

    public AlResultHandlerNetworkErrorRetry(Activity context, final RetryListener retryCallback) {
        super(context, new AbsDialog.DialogBuilder().positive(ResUtils.stringId("m4399_action_retry"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                retryCallback.retry();
            }
        }));
    }

    @Override
    public void handle(AlResult<T> result, AlResultCallback<T> delegate) {
        if (result.isNetworkError()) {
            // A toast instead of showing again tells the user a retry failed without reopening the
            // dialog.
            if (isShowing()) {
                ToastUtils.show(ResUtils.stringId("m4399_ope_network_error"));
            } else {
                show();
            }
            return;
        }

        if (isShowing()) {
            dismiss();
        }
        delegate.onResult(result);
    }
}
