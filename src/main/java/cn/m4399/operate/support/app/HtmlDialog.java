/*
 * Shows a web page inside a dialog. The constructor falls back to the shared html layout when the
 * options carry none. initViews then stretches the window to full height, adds a new web view to
 * the container, runs the base setup, loads the address with the subclass's handlers and finally
 * calls onDisplay. A failed load comes back through onError, which shows the message and closes
 * the dialog.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.PageListener;
import cn.m4399.operate.support.component.webview.UrlHandler;

/**
 * A dialog showing a web page. The content layout holds the container m4399_webview_parent,
 * into which the web view goes; the URL handlers given by a subclass see each address first.
 */
public class HtmlDialog extends AbsDialog implements PageListener {
    protected final String url;
    protected final int dialogType;
    protected AlWebView webView;
    /** The web view under the name the image dialogs use. */
    protected AlWebView loadingView;

    public HtmlDialog(Activity activity, String url, int dialogType, Options<?> options) {
        // A layout id of 0 means no layout was chosen, so the default html layout is written into
        // the options; any non-zero id is kept as given.
        super(activity, options.layout != 0 ? options
                : options.layout(ResUtils.layout("m4399_ope_support_fragment_html")));
        this.url = url;
        this.dialogType = dialogType;
    }

    @Override
    protected void initViews() {
        Window window = getWindow();
        if (window != null) {
            // A page fills the height of the screen.
            window.setLayout(window.getAttributes().width, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // Both fields name one view, created before onLoadUrl, which needs webView. Index 0 in
        // addView places it under the container's other children.
        loadingView = webView = new AlWebView(getContext());
        ViewGroup parent = (ViewGroup) findViewById(ResUtils.id("m4399_webview_parent"));
        parent.addView(webView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.initViews();
        // A null title is passed on as null, not turned into text.
        onLoadUrl(url, mOptions.title == null ? null : mOptions.title.toString());
        onDisplay();
    }

    /** Opens the page; a dialog that shows no page overrides it. */
    public void onLoadUrl(String url, String title) {
        webView.loadUrlWithInterceptors(url, this, urlHandlers());
    }

    /** The dialog's views are ready to show. */
    protected void onDisplay() {
    }

    /** The handlers of the addresses this page may go to; none by default. */
    protected UrlHandler[] urlHandlers() {
        // A new empty array on each call, so the page loads with no handlers unless a subclass
        // returns its own.
        return new UrlHandler[0];
    }

    /** A page that fails to load tells why and closes. */
    @Override
    public void onError(String pageUrl, String error) {
        ToastUtils.show(error);
        dismiss();
    }
}
