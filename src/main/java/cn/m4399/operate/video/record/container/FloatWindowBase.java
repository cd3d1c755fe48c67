/*
 * Called from RecordContainer.closeRecord when the game is to be notified. It shows the button
 * only if the activity is still alive and the account enables the button.
 */
package cn.m4399.operate.video.record.container;

import android.app.Activity;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;

/** The record flow ended without a record window: the game gets its floating ball back. */
class FloatWindowBase {
    static void notifyResult(Activity game) {
        if (ActivityChecker.isAlive(game) && AccountManager.getInstance().isFloatingButtonEnabled()) {
            AccountManager.getInstance().getFloatingButton().show();
        }
    }
}
