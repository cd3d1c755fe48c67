/*
 * Static entry points for account work: starting the three login flows, reading the current user,
 * setting the server id and reacting to server error codes. Each login entry point asks
 * LoginManager.requestAgreement for prompt data and passes the answer to a callback object
 * (LoginPromptCallback, LoginShowCallback or LoginConfirmCallback). That callback either shows an
 * AgreementDialog or goes straight on to the matching LoginManager login method. exitOnError and
 * showServerPrompt share one logout path: for the codes it handles, it clears index dialogs, calls
 * setLogEnabled(false) and shows a toast on the UI thread.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.User;
import cn.m4399.operate.extension.index.IndexDialogs;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

import org.json.JSONArray;

public class AccountActions {
    /**
     * Type codes passed through as the type argument of the login methods; LoginIntercept starts
     * its login with TYPE_LOGIN.
     */
    public static final int TYPE_SWITCH = 1;
    public static final int TYPE_LOGIN = 10;
    public static final int TYPE_REGISTER = 20;
    public static final int TYPE_BIND = 21;
    public static final int TYPE_RESET = 22;
    public static final int TYPE_VERIFY = 23;
    public static final int TYPE_LOGOUT = 24;
    public static final int TYPE_OTHER = 25;

    /**
     * One or more ASCII digits; String.matches needs the whole id to match, so "12a" fails.
     */
    private static final String NUMERIC_REGEX = "[0-9]+";

    /**
     * Only forwards to the AccountManager singleton's reset; no other state here is touched.
     */
    public static void reset() {
        AccountManager.getInstance().reset();
    }

    /**
     * Ends in LoginManager.loginWithDialog, either directly or after the user accepts the
     * AgreementDialog that LoginPromptCallback shows.
     */
    public static void loginWithDialog(final Activity activity, final int type,
                                       final ResultCallback<UserModel> callback) {
        LoginManager.getInstance().requestAgreement(new LoginPromptCallback(activity, type, callback));
    }

    /**
     * Same shape as loginWithDialog but ends in LoginManager.loginOrShow via LoginShowCallback;
     * registerType travels as that callback's type.
     */
    public static void loginOrShow(final Activity activity, final int registerType,
                                   final ResultCallback<UserModel> callback) {
        LoginManager.getInstance().requestAgreement(new LoginShowCallback(activity, registerType, callback));
    }

    /**
     * Builds the public User by calling toUser on the AccountManager's current user model.
     */
    public static User getUser() {
        return AccountManager.getInstance().getUser().toUser();
    }

    /**
     * Shows the agreement notice when one is returned, then logs in.
     *
     * @param activity Activity who use this sdk.
     * @param callback Notify login result.
     */
    public static void login(final Activity activity, final int type,
                             final ResultCallback<UserModel> callback,
                             final ResultCallback<Void> agreeCallback) {
        // agreeCallback is not used here; LoginConfirmCallback carries it as secondCallback into
        // loginWithAgreement.
        LoginManager.getInstance().requestAgreement(new LoginConfirmCallback(activity, type, callback, agreeCallback));
    }

    public static void loginWithModel(Activity activity, UserModel account, int type, ResultCallback<UserModel> callback) {
        // Skips the agreement request entirely and logs in with the given model.
        LoginManager.getInstance().loginWithModel(activity, account, type, callback);
    }

    public static void setLogEnabled(boolean enable) {
        // The flag goes straight to AccountLogout.logoutAndNotify; exitOnError calls this with
        // false.
        AccountLogout.logoutAndNotify(enable);
    }

    /**
     * 处理登录错误，如果需要登出就执行登出操作。
     *
     * @param h    窗口
     * @param code 错误码
     * @param msg  错误信息
     */
    public static void exitOnError(final Activity h, final int code, final String msg) {
        // Only codes 606 to 609 act; any other code returns without a toast or logout.
        switch (code) {
            case 606:
            case 607:
            case 608:
            case 609:
                // Posted to the UI thread because dialogs and toasts must run there, so callers
                // may invoke this from any thread.
                h.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Index dialogs are cleared before the logout call, and the toast comes
                        // last; showServerPrompt passes an empty msg here.
                        IndexDialogs.clear(h);
                        setLogEnabled(false);
                        // 显示提示信息
                        ToastUtils.show(msg);
                    }
                });
                break;
        }
    }

    /**
     * 根据指定的错误码拉起弹出框
     */
    public static void showServerPrompt(final Activity h, final int code, final String msg,
                                        final JSONArray btns) {
        // 只有在已登录时，才会弹出
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        // Code 104 is the only code that also shows a dialog: it first runs the 606 logout path
        // with an empty message, then shows a ConfirmDialog titled msg whose button quits through
        // AccountNavigator.
        switch (code) {
            // 需要强制退出的错误码，弹出消息进行提示
            case 104:
                exitOnError(h, 606, "");
                // btns must be non-null and its first entry must be an object carrying a name for
                // the button label.
                new ConfirmDialog(h, new AbsDialog.Builder()
                        .title(msg)
                        .primaryButton(btns.optJSONObject(0).optString("name"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AccountNavigator.quit(h);
                                    }
                                }))
                        .show();
                break;
            // 其他错误码交给 exitOnError 处理
            default:
                // Other codes go to exitOnError, which acts only for 606 to 609.
                exitOnError(h, code, msg);
                break;
        }
    }

    /**
     * Accepts a non-zero numeric server id of at most 10 digits.
     */
    public static void setServer(String serverId) {
        // Worked: "0" fails the first test; "00123" passes, since only the exact string "0" is
        // rejected; "12345678901" fails on its length of 11.
        if (!"0".equals(serverId)
                && serverId.matches(NUMERIC_REGEX) && serverId.length() <= 10) {
            AccountManager.getInstance().getUser().setServer(serverId);
        } else {
            // A rejected id only shows a toast, and the user's server is left unchanged.
            ToastUtils.showRes(ResUtils.stringId("m4399_ope_api_account_server_error"));
        }
    }
}
