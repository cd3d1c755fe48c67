/*
 * Receives the loaded client config for a page-based login and carries the caller's Activity, auth
 * page, listeners and context into provider selection. On success the selector picks a LoginImpl
 * and ServiceLoginCallback starts its login. On failure the listener is finished through
 * OneKeyContext.notifyLoginFinished, which also clears the stored listener and may reset the
 * loaded config.
 */
package cn.m4399.operate.account.onekey.main;

import android.app.Activity;

import cn.m4399.operate.AuthPageBuilder;
import cn.m4399.operate.OneKeyDialogListener;
import cn.m4399.operate.QuickLoginListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

class ClientConfigCallback implements ResultCallback<ClientConfig> {
    final OneKeyContext context;
    final QuickLoginListener listener;
    final Activity activity;
    final AuthPageBuilder authPage;
    final OneKeyDialogListener dialogListener;

    ClientConfigCallback(OneKeyContext context,
            QuickLoginListener listener,
            Activity activity,
            AuthPageBuilder authPage,
            OneKeyDialogListener dialogListener) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
        this.authPage = authPage;
        this.dialogListener = dialogListener;
    }

    @Override public void onResult(AlResult<ClientConfig> result) {
        if (result.success()) {
            context.implSelector.selectLoginImpl(result.data(), new ServiceLoginCallback(this, result));
        } else {
            OneKeyContext.notifyLoginFinished(listener, result.code(), result.message());
        }
    }
}
