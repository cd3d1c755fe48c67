/*
 * Verify dialog for a page whose only script call is close(). That call sends an empty JSON object
 * through onResult, so the step passes with no values.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.support.ResultCallback;

/**
 * The click check (click-get.html): the page only asks for a click and closes itself through
 * close(), which passes the step with no values of its own.
 */
class CloseVerifyDialog extends WebVerifyDialog {
    CloseVerifyDialog(Activity activity, String url, ResultCallback<RetValue> cb) {
        super(activity, url, cb);
    }

    @JavascriptInterface
    public void close() {
        onResult("{}");
    }
}
