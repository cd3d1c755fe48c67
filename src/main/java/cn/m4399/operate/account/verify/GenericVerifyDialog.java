/*
 * Opens the captcha page for a login token. Uri.encode encodes the token before it is appended, so
 * characters such as + or & stay inside the value.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.net.Uri;

import cn.m4399.operate.support.ResultCallback;

/**
 * The general captcha page, opened for the token of the login that asked for it.
 */
class GenericVerifyDialog extends WebVerifyDialog {
    private static final String CAPTCHA_URL = "https://m.api.example/openapiv2/captcha-index.html?etoken=";

    GenericVerifyDialog(Activity activity, String etoken, ResultCallback<RetValue> cb) {
        super(activity, CAPTCHA_URL + Uri.encode(etoken), cb);
    }
}
