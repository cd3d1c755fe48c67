/*
 * Receives the label lookup result in the one key login flow. On success it shows the quick login
 * panel, with click listeners built from the left and right URLs. On failure it passes code 26 and
 * the label message, with no OauthModel, to handleOauth, which then delivers that code. Either way
 * the shared loading dialog is closed afterwards.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.account.onekey.main.LoginLabelsProvider;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

class OneKeyResultCallback implements ResultCallback<LoginLabelsProvider.Entry> {
    /**
     * Holds the manager, flow, activity and dialog of the check that started this lookup.
     */
    final ThirdLoginCheckCallback callback;

    OneKeyResultCallback(ThirdLoginCheckCallback checkCallback) {
        callback = checkCallback;
    }

    @Override
    public void onResult(AlResult<LoginLabelsProvider.Entry> labelResult) {
        if (labelResult.success()) {
            LoginLabelsProvider.Entry entry = labelResult.data();
            callback.flow.showQuickLogin(callback.activity,
                ThirdLoginCheckCallback.clickListenerOf(callback, entry.urlLeft),
                ThirdLoginCheckCallback.clickListenerOf(callback, entry.urlRight));
        } else {
            callback.manager.handleOauth(new AlResult<OauthModel>(
                26,
                false, labelResult.message()));
        }
        LoginManager.closeDialog(callback.manager, callback.activity, callback.dialog);
    }
}
