/*
 * Receives the white-list check started by ChannelResultListener. It dismisses the loading dialog
 * if the host activity is still alive, then either opens the channel page or ends the recharge
 * with code 5 and the check's message.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

class ChannelCheckCallback implements ResultCallback<Boolean> {
    final ChannelResultListener owner;

    ChannelCheckCallback(ChannelResultListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(AlResult<Boolean> result) {
        // 宿主 Activity 仍然有效时关闭加载对话框.
        if (ActivityChecker.isAlive(owner.activity)) {
            owner.dialog.dismiss();
        }

        if (result.success()) {
            owner.manager.launchChannelPage(owner.activity);
        } else {
            owner.manager.finishWithResult(new AlResult<Void>(5, false, result
                    .message()));
        }
    }
}
