/*
 * Action dialog that closes itself when an app-wide broadcast for the current game arrives. The
 * receiver is registered on the Application context in the constructor and unregistered on the
 * first dismiss, whether that comes from the broadcast or elsewhere. The actual window dismissal
 * follows 800 ms later.
 */
package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

/**
 * Dialog that dismisses itself when the close broadcast for the current game is received.
 */
public class CloseDialog extends ActionDialog {
    /**
     * Appending the game key scopes the action to one game. The value is computed once, when the
     * class is initialised, from OperateCenter's config.
     */
    public static final String ACTION_CLOSE_DIALOG =
            "close.secondary.dialog" + OperateCenter.getInstance().getConfig().getGameKey();

    private BroadcastReceiver closeReceiver;

    public CloseDialog(Activity activity, AbsDialog.DialogBuilder builder) {
        super(activity, builder);

        setOwnerActivity(activity);
        registerCloseReceiver(activity);
    }

    @Override
    protected void initContent() {

    }

    @Override
    public void dismiss() {
        // Unregisters only once. Clearing the field prevents a second unregisterReceiver call,
        // which Android rejects with an exception.
        if (getOwnerActivity() != null && closeReceiver != null) {
            getOwnerActivity().getApplication().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    CloseDialog.super.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 800);
    }

    private void registerCloseReceiver(Activity activity) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE_DIALOG);
        // onReceive runs on the main thread, so the Handler created in dismiss binds to the main
        // Looper.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        activity.getApplication().registerReceiver(closeReceiver, filter);
    }
}
