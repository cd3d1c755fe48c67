/*
 * Answers the confirm dialog that PayCheckCallback shows for code 11323. A failed answer ends the
 * recharge with the stored code and the original failure's message; a successful one does nothing
 * here.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

class FailureReportCallback implements ResultCallback<Void> {
    final PayCheckCallback payCheck;
    final int code;
    final AlResult failure;

    FailureReportCallback(PayCheckCallback payCheck, int code, AlResult failure) {
        this.payCheck = payCheck;
        this.code = code;
        this.failure = failure;
    }

    @Override
    public void onResult(AlResult<Void> result) {
        if (!result.success()) {
            payCheck.manager.finishWithResult(new AlResult<Void>(code, false, failure.message()));
        }
    }
}
