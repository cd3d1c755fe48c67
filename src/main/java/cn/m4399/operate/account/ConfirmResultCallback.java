/*
 * Receives the AgreementDialog outcome for AccountActions.login and finishes it from its
 * LoginConfirmCallback's fields. Acceptance continues to LoginManager.loginWithAgreement with both
 * callbacks. Code 5 quits through AccountNavigator on the AccountManager's activity, and any other
 * failure reaches the login callback as code 24 with the dialog's message.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

class ConfirmResultCallback implements ResultCallback<Void> {

    final LoginConfirmCallback owner;

    ConfirmResultCallback(LoginConfirmCallback loginConfirmCallback) {
        owner = loginConfirmCallback;
    }

    @Override
    public void onResult(AlResult<Void> result) {
        if (result.success()) {
            LoginManager.getInstance().loginWithAgreement(owner.activity, owner.type, owner.callback, owner.secondCallback);
        } else {
            if (result.code() == 5) {
                // The quit path calls neither callback.
                AccountNavigator.quit(AccountManager.getInstance().getActivity());
            } else {
                owner.callback.onResult(new AlResult<UserModel>(24, false, result.message()));
            }
        }
    }
}
