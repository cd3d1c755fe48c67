/*
 * Receives the AgreementDialog outcome for a loginOrShow request and finishes it using the fields
 * of its LoginShowCallback. Acceptance continues to LoginManager.loginOrShow. Code 5 quits through
 * AccountNavigator using the AccountManager's activity, and any other failure reaches the login
 * callback as code 24 with the dialog's message.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

class AgreementResultCallback implements ResultCallback<Void> {

    final LoginShowCallback owner;

    AgreementResultCallback(LoginShowCallback loginShowCallback) {
        owner = loginShowCallback;
    }

    @Override
    public void onResult(AlResult<Void> result) {
        if (result.success()) {
            LoginManager.getInstance().loginOrShow(owner.activity, owner.type, owner.callback);
        } else {
            if (result.code() == 5) {
                // The quit path never calls the login callback.
                AccountNavigator.quit(AccountManager.getInstance().getActivity());
            } else {
                owner.callback.onResult(new AlResult<UserModel>(24, false, result.message()));
            }
        }
    }
}
