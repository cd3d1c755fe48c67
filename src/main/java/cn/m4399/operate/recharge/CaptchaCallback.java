/*
 * Shows the order captcha when the amount request is flagged unusual. A result of 1 ends the
 * attempt with code 1, the evaded message and UNKNOWN_AMOUNT. Any other value calls requestAmount
 * again with the same caller and activity, which may show another captcha.
 */
package cn.m4399.operate.recharge;

import android.app.Activity;

import cn.m4399.operate.recharge.order.post.OrderCaptcha;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;

class CaptchaCallback extends OrderCaptcha {
    final AmountCallback amountCallback;

    CaptchaCallback(AmountCallback amountCallback, Activity activity) {
        super(activity);
        this.amountCallback = amountCallback;
    }

    @Override
    protected void onCaptchaResult(int result) {
        // 1: the captcha was evaded
        if (result == 1) {
            amountCallback.callback.onResult(new AlResult<>(1, false,
                    ResUtils.stringResId("m4399_ope_pay_captcha_msg_evaded"), AmountFetcher.AmountInfo.UNKNOWN_AMOUNT));
        } else {
            amountCallback.fetcher.requestAmount(amountCallback.activity, amountCallback.callback);
        }
    }
}
