/*
 * Receives the outcome of the PaymentVerifier.verify call started by OperateDialogs.verifyPayment
 * and first closes the progress dialog held in dialog. For code 184 it only shows the message as a
 * toast. Otherwise it asks FVStatusProvider for the status popup matching the code, and
 * FvPayResultCallback turns that reply into a new popup.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import cn.m4399.operate.fv.FVNarrativeInfo;
import cn.m4399.operate.fv.FVStatusProvider;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;

class FvPayCallback implements FaceVerifyCallback {
    final OperateDialogs outer;
    final Dialog dialog;
    final DialogInterface di;
    final Activity activity;
    final FVNarrativeInfo info;
    final ResultCallback callback;

    FvPayCallback(OperateDialogs outer, Dialog dialog, DialogInterface di, Activity activity, FVNarrativeInfo info, ResultCallback callback) {
        this.outer = outer;
        this.dialog = dialog;
        this.di = di;
        this.activity = activity;
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void onResult(int code, String message, String sign) {
        dialog.dismiss();
        if (code == 184) {
            ToastUtils.show(message);
        } else {
            // 200 selects success, 201 selects limit, and any other code selects fail; e.g. code
            // 500 gives the fail key.
            String popupKey = code == 200 ?
                    FVStatusProvider.Key.success.name() :
                    code == 201 ?
                            FVStatusProvider.Key.limit.name() :
                            FVStatusProvider.Key.fail.name();
            FVStatusProvider.requestStatus(di, popupKey, FVStatusProvider.Type.pay.type,
                    new FvPayResultCallback(this, code)
            );
        }
    }
}
