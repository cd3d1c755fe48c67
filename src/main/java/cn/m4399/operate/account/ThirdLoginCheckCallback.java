/*
 * Carries everything the login needs after the third-party check. On success it asks the flow for
 * one-key info; otherwise it opens the main web login with the same dialog and requester. It also
 * makes the extra buttons' listeners, each a LoginClickListener that holds this callback.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

/**
 * Receives the result of the third party login check and goes on to quick login, or falls back to
 * the login web page.
 */
class ThirdLoginCheckCallback implements ResultCallback<Void> {
    final OauthRequester requester;
    final OauthModel model;
    final Dialog dialog;
    final QuickLoginFlow flow;
    final LoginManager manager;
    final Activity activity;

    ThirdLoginCheckCallback(LoginManager manager, QuickLoginFlow flow,
                  Activity activity, Dialog dialog, OauthModel model, OauthRequester requester) {
        this.manager = manager;
        this.flow = flow;
        this.activity = activity;
        this.dialog = dialog;
        this.model = model;
        this.requester = requester;
    }

    // Lets OneKeyResultCallback build the click listeners
    static View.OnClickListener clickListenerOf(ThirdLoginCheckCallback callback, String url) {
        // Gives other classes a route to the private builder.
        return callback.buildClickListener(url);
    }

    @Override
    public void onResult(AlResult<Void> authResult) {
        // On failure the web page is loaded with the same requester, so the dialog is still
        // dismissed in loadWebPage.
        if (authResult.success()) {
            // The one-key result callback receives this object, so it can reach the same activity,
            // dialog and requester later.
            flow.fetchOneKeyInfo(new OneKeyResultCallback(this));
        } else {
            manager.loadWebPage(activity, dialog, model.webMainUrl,
                    model.webBackupUrl, requester);
        }
    }

    private View.OnClickListener buildClickListener(final String url) {
        return new LoginClickListener(this, url);
    }
}
