/*
 * Handles the retry button by probing the network and passing the activity, config and clicked
 * dialog on through a RetryCallback.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final OperateConfig config;

    RetryClickListener(Activity activity, OperateConfig config) {
        this.activity = activity;
        this.config = config;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        NetworkProbe.check(new RetryCallback(this, dialog));
    }
}
