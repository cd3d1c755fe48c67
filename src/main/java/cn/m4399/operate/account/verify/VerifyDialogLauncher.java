/*
 * Turns a parsed VerifyModel into the matching dialog and shows it. Web, close, SM and generic
 * verification dialogs receive the caller's callback. A confirm-type model reports its outcome to
 * the callback at once, then shows a one-button notice whose action depends on the model's button
 * function. Any exception from show() is printed and swallowed, and this class does not call the
 * callback in that case.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.provider.AccountManager;

public class VerifyDialogLauncher {
    public void verify(Activity activity, VerifyModel verify, String etoken, ResultCallback<RetValue> cb) {
        showVerifyDialog(activity, verify, etoken, cb);
    }

    public void showVerifyDialog(Activity activity, VerifyModel verify, String etoken,
                                 ResultCallback<RetValue> cb) {
        Dialog dialog;
        switch (verify.type) {
            case VerifyModel.TYPE_WEB_DIALOG:
                dialog = new WebVerifyDialog(activity, verify.apiUrl, cb);
                break;
            case VerifyModel.TYPE_CLOSE_DIALOG:
                dialog = new CloseVerifyDialog(activity, verify.apiUrl, cb);
                break;
            case VerifyModel.TYPE_SM_VERIFY:
                dialog = new SmVerifyDialog(activity, verify.apiUrl, verify.abId, cb);
                break;
            case VerifyModel.TYPE_GENERIC:
                dialog = new GenericVerifyDialog(activity, etoken, cb);
                break;
            case VerifyModel.TYPE_CONFIRM:
                // The callback gets code 104 and the server message before the notice is even
                // built, so callers learn the outcome without waiting for the button. The notice
                // itself never calls back.
                cb.onResult(new AlResult<>(104, false, verify.message));
                dialog = buildConfirmDialog(verify);
                break;
            // Unknown types fall back to the generic dialog, which is built from the etoken rather
            // than the model's URL.
            default:
                dialog = new GenericVerifyDialog(activity, etoken, cb);
        }

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dialog buildConfirmDialog(final VerifyModel verify) {
        // The notice is built on the activity held by AccountManager, not on the one passed to
        // showVerifyDialog.
        Activity activity = AccountManager.get().getActivity();
        return new ConfirmDialog(activity, new AbsDialog.DialogBuilder()
                .message(verify.content)
                .positive(verify.buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "kill_process" finishes the account flow and exits. "exit_popup" only
                        // closes the notice. Any other value makes this listener do nothing.
                        if (verify.buttonFunc.equals("kill_process")) {
                            dialog.dismiss();
                            AccountManager.get().getAccountFlow().finish();
                            AccountNavigator.exit(AccountManager.get().getActivity());
                        } else if (verify.buttonFunc.equals("exit_popup")) {
                            dialog.dismiss();
                        }
                    }
                }));
    }
}
