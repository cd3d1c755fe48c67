/*
 * Shows a non-cancelable confirm dialog over the account manager's current activity and counts its
 * button down once a second until it closes itself.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/** The account was found abnormal: the server's message, closed by its button or after the given seconds. */
class AbnormalDialog {
    static void show(String content, final String button, final int seconds) {
        Activity activity = AccountManager.getInstance().getActivity();
        // Without a valid activity nothing is shown and no countdown runs.
        if (!ActivityChecker.isValid(activity)) {
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(activity, new AbsDialog.Builder()
                .cancelable(false)
                .positive(button, null), content);
        dialog.show();
        // The first tick runs at once on the calling thread and each later one 1000 ms after. With
        // seconds 3 the button reads (3s), (2s), (1s), and the fourth tick, three seconds in,
        // dismisses the dialog. A dialog the user already closed just stops the ticks.
        new Runnable() {
            private int left = seconds;

            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    return;
                }
                if (left <= 0) {
                    dialog.dismiss();
                    return;
                }
                dialog.setViewText(ResUtils.id("m4399_id_tv_positive"), button + "(" + left-- + "s)");
                UiThread.postDelayed(this, 1000);
            }
        }.run();
    }
}
