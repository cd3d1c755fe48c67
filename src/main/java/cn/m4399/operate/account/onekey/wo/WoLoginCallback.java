/*
 * Receives the result that WoLoginActivity produces and posts it, unchanged, as a
 * WoLoginCallbackTask on the launching activity's UI thread; that task exchanges the token or
 * reports failure. The fields hold the WoOneKeyLogin instance and the listeners the task needs.
 */
package cn.m4399.operate.account.onekey.wo;

import android.app.Activity;

import cn.m4399.operate.OneKeyDialogListener;
import cn.m4399.operate.QuickLoginListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResultCallback;

class WoLoginCallback implements ResultCallback<String> {

    /**
     * The task writes accessToken and clears loginCallback on this instance.
     */
    final WoOneKeyLogin outer;
    final Activity activity;
    final QuickLoginListener listener;
    final OneKeyDialogListener dialogListener;

    WoLoginCallback(WoOneKeyLogin outer, Activity activity,
                    QuickLoginListener listener,
                    OneKeyDialogListener dialogListener) {
        this.outer = outer;
        this.activity = activity;
        this.listener = listener;
        this.dialogListener = dialogListener;
    }

    @Override
    public void onResult(AlResult<String> result) {
        Logger.debug("====== 3.3 Login-Wo callback: %s", result.success());
        Logger.verbose("****** 3.3 Login-Wo callback: %s", result);
        // Direct to main thread
        activity.runOnUiThread(new WoLoginCallbackTask(this, result));
    }
}
