package cn.m4399.operate.account.onekey.wo;

import cn.m4399.operate.account.onekey.main.OneKeyContext;
import cn.m4399.operate.support.AlResult;

import java.util.HashMap;

/**
 * Runs on the UI thread and ends one login attempt: exchange or failure notice, then a new
 * pre-login.
 */
class WoLoginCallbackTask implements Runnable {

    final WoLoginCallback callback;
    final AlResult result;

    WoLoginCallbackTask(WoLoginCallback callback, AlResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        if (result.success()) {
            // On success the data is the access code string that WoLoginActivity passed.
            callback.outer.accessToken = (String) result.data();

            // Use the access token from the SDK to exchange for a login token.
            callback.outer.requester.exchangeToken(
                    callback.outer.apiUrl,
                    callback.outer.buildParams("",
                            new HashMap<String, String>(callback.outer.authConfig.getExtraParams())),
                    callback.listener,
                    callback.dialogListener
            );
        } else {
            OneKeyContext.notifyLoginFinished(callback.listener, result.code(), result.message());
        }
        // try to request the next pre-login
        callback.outer.preLoginManager.startPreLogin();

        // dispose once login attempt is finished
        callback.outer.loginCallback = null;
    }
}
