/*
 * check repeats the login for the current user with the token. If it does not fail, it closes the
 * given dialog and reports OK. A failure is toasted and passed on wrapped in a Void result,
 * leaving the dialog up. open starts AuthFlow and only logs its code and message, so the caller
 * learns nothing of the outcome.
 */
package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;

import cn.m4399.operate.LoginResult;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.account.AccountChecks;
import cn.m4399.operate.main.authenticate.AuthFlow;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;

/**
 * The anti-addiction checks a payment or a prompt asks for: the session checked again before an
 * order goes on, and the real-name authentication the player is sent to.
 */
public class AntiAddictionGuard {

    /** Checks the session again; when the player may go on, the dialog closes and the caller hears OK. */
    public static void check(Activity activity, final AgaDialog dialog, final ResultCallback<Void> callback) {
        AccountManager.get().getAccountFlow().login(AccountManager.get().getUser(), true, false, new ResultCallback<LoginResult>() {
            @Override
            public void onResult(AlResult<LoginResult> result) {
                if (AccountChecks.isLoginFailed(result)) {
                    ToastUtils.show(result.message());
                    callback.onResult(new AlResult<Void>(result));
                    return;
                }
                // The dialog closes before the callback runs, so whatever the caller does next is
                // not hidden behind it.
                dialog.dismiss();
                callback.onResult(AlResult.OK);
            }
        });
    }

    /** Sends the player to the real-name authentication. */
    public static void open(Activity activity) {
        new AuthFlow().startAuth(activity, new OpeResultListener() {
            @Override
            public void onResult(int code, String message) {
                Logger.debug("real name authentication: %s, %s", code, message);
            }
        });
    }
}
