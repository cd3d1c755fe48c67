/*
 * Shows at most one activation dialog at a time. show cancels any dialog still held in the static
 * currentDialog, then builds and starts an ActivationChecker when the app config enables
 * activation, or a LegacyAuthDialog otherwise. The wrapping callback clears currentDialog before
 * passing the result on, so a later show finds nothing to cancel.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

public class DialogLauncher {
    private static ActivationListener currentDialog;

    private static ActivationListener createDialog(Activity activity, ResultCallback<Void> onComplete) {
        AppConfig appConfig = AccountManager.getInstance().getConfig();
        if (appConfig.activation.isEnabled()) {
            return new ActivationChecker(activity, onComplete);
        }
        return new LegacyAuthDialog(activity, onComplete);
    }

    public static void show(Activity activity, final ResultCallback<Void> callback) {
        if (null != currentDialog) {
            currentDialog.cancel();
        }

        currentDialog = createDialog(activity, new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                currentDialog = null;
                callback.onResult(result);
            }
        });
        currentDialog.start();
    }
}
