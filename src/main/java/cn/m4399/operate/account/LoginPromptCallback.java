/*
 * Handles the agreement-prompt answer for AccountActions.loginWithDialog. Successful prompt data
 * shows AgreementDialog with PromptResultCallback as the follow-up; any failure goes straight to
 * LoginManager.loginWithDialog. PromptResultCallback reads these fields back.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

class LoginPromptCallback implements ResultCallback<InterceptInfoData> {

    final Activity activity;
    final int type;
    final ResultCallback callback;

    LoginPromptCallback(Activity activity, int type, ResultCallback callback) {
        this.activity = activity;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onResult(AlResult<InterceptInfoData> result) {
        if (result.success()) {
            new AgreementDialog(activity, result.data(), new PromptResultCallback(this)).show();
        } else {
            LoginManager.getInstance().loginWithDialog(activity, type, callback);
        }
    }
}
