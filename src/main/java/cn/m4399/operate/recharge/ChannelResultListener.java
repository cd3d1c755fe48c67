/*
 * Handles the pay-info query started by RechargeManager.loadChannels. Code 0 leads to the
 * white-list check, whose ChannelCheckCallback reuses this object's manager, activity and dialog.
 * Any other code dismisses the dialog and ends the recharge with code 5 and the given message.
 */
package cn.m4399.operate.recharge;

import android.app.Activity;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.app.ProgressDialog;

class ChannelResultListener implements OpeResultListener {
    final RechargeManager manager;
    final Activity activity;
    final ProgressDialog dialog;

    ChannelResultListener(RechargeManager manager, Activity activity, ProgressDialog dialog) {
        this.manager = manager;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResult(int code, String message) {
        if (code == 0) {
            // 探测用户是否在白名单中
            manager.channelChecker.checkWhiteList(new ChannelCheckCallback(this));
            // The dialog stays open on this path because ChannelCheckCallback dismisses it once
            // the check returns.
            return;
        }

        if (ActivityChecker.isAlive(activity)) {
            dialog.dismiss();
        }
        manager.finishWithResult(new AlResult<Void>(5, false, message));
    }
}
