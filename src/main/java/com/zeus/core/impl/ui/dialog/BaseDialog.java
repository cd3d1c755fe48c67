/*
 * Sets up every SDK dialog the same way in its constructor: given or default theme, no title bar,
 * the given back-key behaviour and no closing on outside taps.
 */
package com.zeus.core.impl.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Window;

/**
 * Base of the SDK's own dialogs: no title, the context kept, and whether the screen is landscape
 * for sizing the window.
 */
public abstract class BaseDialog extends Dialog {
    protected Context mContext;
    protected boolean mLandscape;

    public BaseDialog(Context context, int theme, boolean cancelable) {
        super(context, theme);
        mContext = context;
        // Read once at construction, so a later rotation does not change mLandscape.
        mLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    public BaseDialog(Context context, boolean cancelable) {
        this(context, 0, cancelable);
    }
}
