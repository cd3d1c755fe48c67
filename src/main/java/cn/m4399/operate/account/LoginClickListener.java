/*
 * Handles a tap on an extra button of the one-key page. The callback supplies the game's activity,
 * dialog, manager, model and requester, and the web login opens at this button's url.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.view.View;

/** An extra button of the one-key page: closes it and opens the login web page at the button's url. */
class LoginClickListener implements View.OnClickListener {
    final ThirdLoginCheckCallback callback;
    final String url;

    LoginClickListener(ThirdLoginCheckCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // Closes the page that holds the button, but never the game's own activity.
        if (v.getContext() instanceof Activity && v.getContext() != callback.activity) {
            ((Activity) v.getContext()).finish();
        }
        callback.manager.loadWebPage(callback.activity, callback.dialog, url, callback.model.webBackupUrl,
                callback.requester);
    }
}
