/*
 * Hosts a verify page in a web view inside the verify dialog layout and turns the page's answer
 * into the step's result. initContent() creates the view, exposes this object to scripts as
 * verifyCallback and loads the url. onResult() from the page and onError() from the loader each
 * dismiss the dialog and then call the callback.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.PageListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A verify page in a web view. The page reports through the script object "verifyCallback":
 * onResult(json) with the values it collected ends the step with them.
 */
class WebVerifyDialog extends BaseVerifyDialog implements PageListener {
    private final String mUrl;
    protected AlWebView webView;

    WebVerifyDialog(Activity activity, String url, ResultCallback<RetValue> cb) {
        super(activity, new AbsDialog.DialogBuilder().layout(ResUtils.layout("m4399_ope_verify_dialog")), cb);
        mUrl = url;
    }

    @Override
    protected void initContent() {
        super.initContent();
        // Created here rather than in the constructor; it is added at index 0, so the layout's
        // other children draw above it.
        webView = new AlWebView(getContext());
        ((ViewGroup) findViewById(ResUtils.id("m4399_webview_parent"))).addView(webView, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.addJsInterface(this, "verifyCallback");
        webView.loadUrlWithInterceptors(mUrl, this);
    }

    @JavascriptInterface
    public void onResult(final String json) {
        // Script calls arrive on a web view thread, so the work is posted to the view's UI thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                deliver(json);
            }
        });
    }

    /** Values the page could not give as JSON end the step as failed, with the page's text. */
    void deliver(String json) {
        dismiss();
        try {
            // For example, "{}" gives an empty RetValue and success, while "abc" fails to parse
            // and is reported as the failure message.
            callback.onResult(new AlResult<>(AlResult.CODE_OK, true, "", new RetValue(new JSONObject(json))));
        } catch (JSONException e) {
            callback.onResult(new AlResult<RetValue>(AlResult.CODE_FAILED, false, json));
        }
    }

    /** A page that fails to load ends the step with the load error. */
    @Override
    public void onError(String pageUrl, String error) {
        dismiss();
        callback.onResult(new AlResult<RetValue>(AlResult.CODE_FAILED, false, error));
    }
}
