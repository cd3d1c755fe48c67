/*
 * Static front for one-key login that passes each call to the OneKeyContext singleton.
 * QuickLoginCallback is adapted to the context's callback through onComplete.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.onekey.main.OneKeyContext;

/** Entry of the carriers' one-key login. */
public class QuickLogin {
    public static void init(QuickLoginOptions options, QuickLoginConfig config, final QuickLoginCallback callback) {
        // The method reference passes the code and message through unchanged.
        OneKeyContext.getInstance().init(options, config, callback::onComplete);
    }

    // Loads the config and asks the carrier of the SIM for a pre-login; code 0 means one-key login can go on
    public static void checkSupport(final QuickLoginCallback callback) {
        OneKeyContext.getInstance().checkAndLogin(callback::onComplete);
    }

    public static void login(Activity activity, QuickLoginListener listener,
            OneKeyDialogListener dialogListener, AuthPageBuilder authPage) {
        OneKeyContext.getInstance().login(activity, listener, dialogListener, authPage);
    }
}
