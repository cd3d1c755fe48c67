/*
 * Opens the page in a ViceDialog built with only the given title, passing true as its final flag.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;

import cn.m4399.operate.extension.person.ViceDialog;
import cn.m4399.operate.support.app.AbsDialog;

/** A page of the user centre with a title bar (the information centre), with the user centre's bridge. */
public class UserCenterHtmlDialog extends ViceDialog {
    public UserCenterHtmlDialog(Activity activity, String title, String url) {
        super(activity, url, new AbsDialog.Builder().title(title), true);
    }
}
