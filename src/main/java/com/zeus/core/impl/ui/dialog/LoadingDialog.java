/*
 * A ProgressDialog with a fixed message that the back key cannot close; whoever shows it must
 * dismiss it.
 */
package com.zeus.core.impl.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown while a request is on its way; the user cannot close it.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
    }
}
