/*
 * A cancelable, untitled WebView dialog; the caller calls loadUrl and then show, as PolicyViewer
 * does.
 */
package com.zeus.core.impl.protocol;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zeus.core.impl.ui.dialog.BaseDialog;

/**
 * Shows a policy page (user protocol, privacy policy...) in a web view.
 */
public class ProtocolDialog extends BaseDialog {
    private final WebView mWebView;

    public ProtocolDialog(Context context) {
        super(context, true);
        mWebView = new WebView(context);
        // With a WebViewClient set, links tapped in the page load inside this WebView rather than
        // in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Height is 80% of the screen height, e.g. 1920 pixels on a 2400-pixel-tall screen.
        setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8)));
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }
}
