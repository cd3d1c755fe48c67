/*
 * Continues a retry once the network probe ends: on success it fetches the protocol again with the
 * shared listener and hands over the retry dialog for dismissal; on failure nothing happens.
 */
package cn.m4399.operate;

import android.content.DialogInterface;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

class RetryCallback implements ResultCallback<Void> {
    final RetryClickListener owner;
    final DialogInterface dialog;

    RetryCallback(RetryClickListener owner, DialogInterface dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onResult(AlResult<Void> result) {
        if (result.success()) {
            GameProtocolHelper.showProtocol(
                    owner.activity, owner.config, GameProtocolHelper.listener, dialog
            );
        }
    }
}
