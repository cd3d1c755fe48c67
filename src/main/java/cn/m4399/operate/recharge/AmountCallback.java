/*
 * Relays the outcome of an amount request to a caller that expects a Double. A successful parse in
 * the success state is cached in the fetcher and its amount is passed on. The unusual state opens
 * a captcha, which either aborts or asks again. Errors and failed requests pass back the fetcher's
 * current amount, usually UNKNOWN_AMOUNT (-1) because fetchAmount cleared it first.
 */
package cn.m4399.operate.recharge;

import android.app.Activity;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

class AmountCallback implements ResultCallback<AmountFetcher.AmountInfo> {
    /**
     * All three fields are read by CaptchaCallback so that a retry reuses the same fetcher, caller
     * and activity.
     */
    final AmountFetcher fetcher;
    final ResultCallback callback;
    final Activity activity;

    AmountCallback(AmountFetcher fetcher,
                   ResultCallback callback,
                   Activity activity) {
        this.fetcher = fetcher;
        this.callback = callback;
        this.activity = activity;
    }

    private void handleAmountResult(AlResult<AmountFetcher.AmountInfo> result) {
        AmountFetcher.AmountInfo amountInfo = result.data();

        switch (amountInfo.state) {
            case AmountFetcher.AmountInfo.STATE_SUCCESS:
                // Storing the info here is the only way the fetcher's cache gets filled, so later
                // fetchAmount calls can answer without a request.
                fetcher.amountInfo = amountInfo;
                callback.onResult(new AlResult<>(result, amountInfo.amount));
                break;
            case AmountFetcher.AmountInfo.STATE_UNUSUAL:
                // The captcha result is reported to the caller later by CaptchaCallback, not by
                // this method.
                new CaptchaCallback(this, activity).show();
                break;
            case AmountFetcher.AmountInfo.STATE_ERROR:
            default:
                callback.onResult(new AlResult<>(result, fetcher.amountInfo.amount));
                break;
        }
    }

    @Override
    public void onResult(AlResult<AmountFetcher.AmountInfo> result) {
        if (result.success()) {
            handleAmountResult(result);
        } else {
            callback.onResult(new AlResult<>(result, fetcher.amountInfo.amount));
        }
    }
}
