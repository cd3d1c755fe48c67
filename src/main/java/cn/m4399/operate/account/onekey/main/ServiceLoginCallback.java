/*
 * Starts the selected provider's page login with the Activity, config and listeners held by
 * ClientConfigCallback.
 */
package cn.m4399.operate.account.onekey.main;

import cn.m4399.operate.support.AlResult;

/**
 * 选择完服务商开始登录
 */
class ServiceLoginCallback implements LoginImplSelector.LoginImplCallback {
    final ClientConfigCallback callback;
    final AlResult result;

    ServiceLoginCallback(ClientConfigCallback callback, AlResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override public void onResult(long code, String message, LoginImpl impl) {
        if (code == 0 && impl != null) {
            // Stored first so that notifyLoginFinished and applyNegotiation can reach the listener
            // while the login runs.
            callback.context.loginListener = callback.listener;
            impl.login(callback.activity, (ClientConfig) result.data(), callback.authPage,
                    callback.listener, callback.dialogListener);
        } else {
            // A selection failure goes straight to the listener, so the context's listener is not
            // cleared and the config is not reset here.
            callback.listener.onResult(code, message, null);
        }
    }
}
