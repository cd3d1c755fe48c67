/*
 * Shows the popup returned by FVStatusProvider through OperateDialogs.showFvPopup, reusing the
 * narrative info and result callback of the FvPayCallback that asked for it. The popup's success
 * flag is true only when the verification code was 200.
 */
package cn.m4399.operate;

import cn.m4399.operate.fv.FVInfo;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

class FvPayResultCallback implements ResultCallback<FVInfo> {
    final FvPayCallback payCallback;
    final int code;

    FvPayResultCallback(FvPayCallback payCallback, int code) {
        this.payCallback = payCallback;
        this.code = code;
    }

    @Override
    public void onResult(AlResult<FVInfo> result) {
        payCallback.outer.showFvPopup(
                payCallback.activity, result.data(),
                payCallback.info,
                code == 200,
                payCallback.callback
        );
    }
}
