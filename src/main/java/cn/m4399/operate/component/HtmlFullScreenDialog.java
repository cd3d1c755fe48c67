/*
 * Opens a web page dialog that is always full screen, because every constructor passes the options
 * on with fullScreen(true).
 */
package cn.m4399.operate.component;

import android.app.Activity;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;

/**
 * A web page dialog over the whole screen.
 */
public class HtmlFullScreenDialog extends HtmlDialog {

    public HtmlFullScreenDialog(Activity activity, String url, int dialogType, AbsDialog.Options<?> options) {
        super(activity, url, dialogType, options.fullScreen(true));
    }

    /**
     * Uses dialog type 0 when the caller gives none.
     */
    public HtmlFullScreenDialog(Activity activity, String url, AbsDialog.Options<?> options) {
        this(activity, url, 0, options);
    }
}
