/*
 * Handles the agreement-prompt answer for AccountActions.login. With prompt data it shows
 * AgreementDialog and lets ConfirmResultCallback continue; otherwise it goes straight to
 * LoginManager.loginWithAgreement. The fields stay package-visible because ConfirmResultCallback
 * reads them back.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

class LoginConfirmCallback implements ResultCallback<InterceptInfoData> {

    final Activity activity;
    final int type;
    /**
     * Raw type; AccountActions passes a ResultCallback<UserModel>.
     */
    final ResultCallback callback;
    /**
     * This is the agreeCallback from AccountActions.login and is passed through to
     * LoginManager.
     */
    final ResultCallback secondCallback;

    LoginConfirmCallback(Activity activity, int type, ResultCallback callback, ResultCallback secondCallback) {
        this.activity = activity;
        this.type = type;
        this.callback = callback;
        this.secondCallback = secondCallback;

    }

    @Override
    public void onResult(AlResult<InterceptInfoData> result) {
        // Any failed fetch, not only a missing prompt, skips the dialog and logs in directly.
        if (result.success()) {
            new AgreementDialog(activity, result.data(), new ConfirmResultCallback(this)).show();
        } else {
            LoginManager.getInstance().loginWithAgreement(activity, type, callback, secondCallback);
        }
    }
}
