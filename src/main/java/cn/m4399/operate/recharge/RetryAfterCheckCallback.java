/*
 * Resumes the recharge after the verification dialog from PayCheckCallback. Success reloads
 * channels with the stored activity and dialog; failure ends the recharge with the original server
 * code and the dialog's message.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

class RetryAfterCheckCallback implements ResultCallback<Void> {
    final PayCheckCallback payCheck;
    final int code;

    RetryAfterCheckCallback(PayCheckCallback payCheck, int code) {
        this.payCheck = payCheck;
        this.code = code;
    }

    @Override
    public void onResult(AlResult<Void> result) {
        if (result.success()) {
            payCheck.manager.loadChannels(payCheck.activity, payCheck.dialog);
        } else {
            payCheck.manager.finishWithResult(new AlResult<Void>(code, false, result.message()));
        }
    }
}
