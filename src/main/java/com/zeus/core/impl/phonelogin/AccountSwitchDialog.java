/*
 * Forwards a yes/no answer to a listener; with cancelable off, the back key does nothing, so the
 * user has to press one of the two buttons.
 */
package com.zeus.core.impl.phonelogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether to switch to the account the entered phone number belongs to.
 */
public class AccountSwitchDialog extends AlertDialog {
    private OnSwitchListener mListener;

    public AccountSwitchDialog(Context context) {
        super(context);
        setCancelable(false);
        setMessage("该手机号已绑定其他账号，是否切换到该账号？");
        setButton(BUTTON_POSITIVE, "切换", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onCancel();
            }
        });
    }

    /**
     * Must be called before the dialog is shown, since both buttons call mListener directly; it
     * returns this so it can be chained after the constructor.
     */
    public AccountSwitchDialog setOnSwitchListener(OnSwitchListener listener) {
        mListener = listener;
        return this;
    }

    public interface OnSwitchListener {
        void onConfirm();

        void onCancel();
    }
}
