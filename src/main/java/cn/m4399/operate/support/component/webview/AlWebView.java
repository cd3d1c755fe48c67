/*
 * Wraps a WebView, inflated from a layout into this RelativeLayout, and sets it up once at
 * construction: JavaScript and DOM storage on, no cache, an app-wide user-agent suffix, an
 * AlWebViewClient for navigation and errors, and a ProgressChromeClient that drives either a bar
 * or a spinner. Callers start a page through loadUrlWithHeaders, which the load and
 * loadUrlWithInterceptors overloads also reach. It records currentUrl and errorListener and hands
 * the interceptors to the client before loading. The client and chrome client read those package
 * fields back during the load. release, also run on detach, swaps in plain clients and drops the
 * listener, which ends all of these callbacks.
 */
package cn.m4399.operate.support.component.webview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.m4399.operate.DownloadTaskManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.component.progress.SmoothProgressBar;
import cn.m4399.operate.support.component.progress.SpinnerAnimator;

import java.util.HashMap;
import java.util.Map;

public class AlWebView extends RelativeLayout {

    /**
     * Values for setProgressStyle; any value other than STYLE_CIRCULAR draws the horizontal bar.
     */
    public static final int STYLE_HORIZONTAL = 0;
    public static final int STYLE_CIRCULAR = 1;
    public static final String PROGRESS_STYLE_KEY = "HtmlFragment.kEY_PROGRESS_STYLE";
    public static final String BLANK_URL = "about:blank";
    /**
     * 加载的网页地址
     */
    String currentUrl;
    /**
     * Set by every loadUrlWithHeaders and read by AlWebViewClient and ProgressChromeClient to
     * report failures, next to currentUrl, which onPageFinished and shouldGoBackFrom compare
     * against. While it is null, failed pages are neither blanked nor reported, and release sets
     * it back to null.
     */
    PageListener errorListener;
    /**
     * Read by AlWebViewClient for .apk links; it stays null unless setDownloader is called, and
     * then the client creates its own DownloadTaskManager for each download.
     */
    DownloadTaskManager downloader;
    /**
     * Read by ProgressChromeClient on every progress update, so a change takes effect at the next
     * update of the current page.
     */
    private int progressStyle = STYLE_HORIZONTAL;
    private WebView webView;
    private AlWebViewClient webViewClient;

    public AlWebView(Context context) {
        super(context);
        this.init(context);
    }

    public AlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    /**
     * The layout must be inflated into this view before setupViews, because setupViews and the
     * chrome client look up the WebView and the progress views by id inside it.
     */
    private void init(Context context) {
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(ResUtils.layout("m4399_ope_support_webview_layout"), this);
        setupViews();
    }

    private void setupViews() {
        this.webView = (WebView) findViewById(ResUtils.id("m4399_native_webview"));
        // A back press walks WebView history only while there is a page to return to and the
        // network is reachable. Otherwise it returns false and leaves the key to the host.
        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        if (ActivityChecker.isNetworkAvailable()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Kept in a field because loadUrlWithHeaders passes interceptors to it and release must
        // release it.
        webViewClient = new AlWebViewClient(this.getContext(), this);
        webView.setWebViewClient(webViewClient);
        // Progress display depends on this client. Replacing it through setWebChromeClient with a
        // client not derived from ProgressChromeClient stops bar and spinner updates.
        webView.setWebChromeClient(new ProgressChromeClient(this));
        initWebSettings();
    }

    public void loadUrl(String url) {
        this.webView.loadUrl(url);
    }

    /**
     * Clears back/forward history one second after the load starts, run on the UI thread through
     * the view's handler, so that a back press cannot reach pages visited before url once the new
     * page has been committed.
     */
    public void loadUrlClearingHistory(final String url) {
        this.webView.loadUrl(url);
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
            }
        }, 1000);
    }

    public void pause() {
        this.webView.onPause();
    }

    public void resume() {
        this.webView.onResume();
    }

    public String getUrl() {
        return this.webView.getUrl();
    }

    public String getUserAgent() {
        return this.webView.getSettings().getUserAgentString();
    }

    public void makeTransparent() {
        this.webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void start() {
        makeTransparent();
    }

    /** Readies the view for an inline page drawn over its dialog: no background of its own. */
    public void prepare() {
        makeTransparent();
    }

    public void stopLoading() {
        this.webView.stopLoading();
    }

    /**
     * The same manager serves two paths: it is the WebView's download listener, and
     * AlWebViewClient uses it for .apk links.
     */
    public void setDownloader(DownloadTaskManager downloader) {
        this.webView.setDownloadListener(downloader);
        this.downloader = downloader;
    }

    public void setProgressStyle(int style) {
        this.progressStyle = style;
    }

    /**
     * Replaces the ProgressChromeClient installed in setupViews.
     */
    public void setWebChromeClient(WebChromeClient chromeClient) {
        this.webView.setWebChromeClient(chromeClient);
    }

    /**
     * Both the field and the WebView are updated, so later loads pass interceptors to the client
     * actually in use and release frees that same client.
     */
    public void setWebViewClient(AlWebViewClient alWebViewClient) {
        this.webViewClient = alWebViewClient;
        this.webView.setWebViewClient(alWebViewClient);
    }

    /**
     * Adds a space before the suffix. Example: agent "UA" and applend "X" give "UA X". An empty
     * agent gives just "X", and an empty applend changes nothing.
     */
    public void appendUserAgent(String applend) {
        if (!TextUtils.isEmpty(applend)) {
            String agent = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(
                    !TextUtils.isEmpty(agent) ? agent + " " + applend : applend);
        }
    }

    public void goBack() {
        webView.goBack();
    }

    public void allowMediaAutoplay() {
        this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * LOAD_NO_CACHE makes every load go to the network. The suffix is appended here once, so each
     * later appendUserAgent call adds on top of it.
     */
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setLoadsImagesAutomatically(true);

        appendUserAgent(AppContextHolder.instance().userAgentSuffix);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.release();
    }

    public void release() {
        // Plain clients go in first, so no WebView callback reaches AlWebViewClient after its
        // references are cleared.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        if (null != webViewClient) {
            this.webViewClient.release();
            this.webViewClient = null;
        }
        this.errorListener = null;
    }

    public void close() {
        release();
    }

    /** Goes one page back unless the given page is the first one; false when it did not. */
    public boolean navigateBack(String url) {
        if (shouldGoBackFrom(url)) {
            goBack();
            return true;
        }
        return false;
    }

    public void load(String url, PageListener listener, UrlInterceptor... interceptors) {
        loadUrlWithInterceptors(url, listener, interceptors);
    }

    public void load(String url, Map<String, String> headers, PageListener listener,
                     UrlInterceptor... interceptors) {
        loadUrlWithHeaders(url, headers, listener, interceptors);
    }

    public void loadUrlWithInterceptors(String url, PageListener reocver,
                                        UrlInterceptor... interceptors) {

        this.loadUrlWithHeaders(url, new HashMap<String, String>(), reocver, interceptors);
    }

    /**
     * The order matters here. currentUrl, errorListener and the interceptors are set before
     * loadUrl, because the client's onPageStarted and error callbacks read them. Passing no
     * interceptors gives an empty array, which turns interception off for this load. It needs the
     * client from setupViews, so it is not usable after release().
     */
    public void loadUrlWithHeaders(String url, Map<String, String> headers,
                                   PageListener refreshListener, UrlInterceptor... interceptors) {
        this.currentUrl = url;
        this.errorListener = refreshListener;
        this.webViewClient.setInterceptors(interceptors);
        this.webView.loadUrl(url, headers);
    }

    /**
     * Exposes obj to page scripts under the given name on window; addJsInterface and
     * addJavascriptInterface both end here.
     */
    public void addJavascriptObject(Object obj, String name) {
        this.webView.addJavascriptInterface(obj, name);
    }

    public void addJsInterface(Object obj, String name) {
        addJavascriptObject(obj, name);
    }

    public void addJavascriptInterface(Object obj, String name) {
        addJavascriptObject(obj, name);
    }

    public void callJs(String methodName, Object... params) {
        callJavascript(methodName, params);
    }

    public void callJavascript(String methodName, Object... params) {
        StringBuilder builder = new StringBuilder();
        String code;

        if (null != params && params.length > 0) {
            for (Object value : params) {
                if (null == value) {
                    value = "undefined";
                } else if (value instanceof String) {
                    value = "'" + value + "'";
                }
                if (builder.length() > 0) {
                    builder.append(",").append(value);
                } else {
                    builder.append(value);
                }
            }
            // Example: methodName "onPay" with params "ok", 3 and null gives
            // javascript:window.onPay('ok',3,undefined); strings are wrapped in single quotes as
            // they are, and other values use their toString().
            code = String.format("javascript:window.%s(%s);", methodName, builder);
        } else {
            code = String.format("javascript:window.%s();", methodName);
        }

        Logger.log("invoke js method: %s", code);
        // Running the call through loadUrl with the javascript: scheme runs it in the current page
        // and discards any return value; evaluateScript is the way to get one.
        this.webView.loadUrl(code);
    }

    /**
     * The callback may be null. It receives the script's result JSON-encoded, on the UI thread.
     */
    public void evaluateScript(String script, ValueCallback<String> callback) {
        this.webView.evaluateJavascript(script, callback);
    }

    public void evaluate(String script) {
        evaluateScript(script, null);
    }

    /**
     * Runs the script, then reads the page's body: the first matcher that matches it handles the
     * page; the callback gets the body and what the script gave back.
     */
    public void evaluate(String script, final ScriptCallback callback, final ResultMatcher... matchers) {
        // The body is read only after the first script has finished, so it reflects any change the
        // script made. html arrives JSON-encoded as a quoted string, or null. A matcher's handle
        // runs only after it matches. The loop stops at the first handle that returns true, so a
        // match whose handle returns false lets later matchers try. The callback runs in every
        // case, even with null html or no matchers.
        evaluateScript(script, result -> evaluateScript("document.body.innerHTML", html -> {
            for (ResultMatcher matcher : matchers) {
                if (html != null && matcher.matches(html) && matcher.handle(webView, getUrl())) {
                    break;
                }
            }
            callback.onResult(html, result);
        }));
    }

    /**
     * url must not be null. Example: with currentUrl A and history behind page B, B gives true,
     * while A or about:blank gives false. Back from the entry page or from an error blank is left
     * to the caller.
     */
    public boolean shouldGoBackFrom(String url) {
        return !url.equals(BLANK_URL)
                && !url.equals(currentUrl)
                && webView.canGoBack();
    }

    /**
     * clearCache(true) also deletes files on disk. Both session and persistent cookies are
     * removed, while cookie acceptance stays on for later loads.
     */
    public void clearData() {
        this.webView.clearHistory();
        this.webView.clearFormData();
        this.webView.clearCache(true);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.removeSessionCookie();
        cm.removeAllCookie();
    }

    /**
     * Shows load progress in the spinner or bar found by id inside the AlWebView. It also turns
     * pages whose title contains a configured error title into reported failures.
     * FileChooseWebChromeClient extends it and so keeps this behaviour.
     */
    public static class ProgressChromeClient extends WebChromeClient {
        private final AlWebView mAlWebView;

        public ProgressChromeClient(AlWebView alWebView) {
            this.mAlWebView = alWebView;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            SmoothProgressBar progressBar =
                    (SmoothProgressBar) mAlWebView.findViewById(
                            ResUtils.id("m4399_smooth_progress_bar"));

            // The spinner starts only on its change from GONE, so repeated updates below 100 don't
            // restart the animation. At 100 it stops and hides, ready for the next page's first
            // update below 100.
            if (mAlWebView.progressStyle == STYLE_CIRCULAR) {
                progressBar.setVisibility(View.GONE);
                ImageView spinner = (ImageView) mAlWebView.findViewById(
                        ResUtils.id("m4399_id_iv_cpb")
                );
                if (spinner != null) {
                    if (newProgress < 100 && spinner.getVisibility() == View.GONE) {
                        spinner.setVisibility(View.VISIBLE);
                        SpinnerAnimator.start(spinner,
                                ResUtils.color(ResUtils.colorId("m4399_color_progress")), 0);
                    } else if (newProgress == 100) {
                        SpinnerAnimator.stop(spinner);
                        // Hide the spinner once the page has loaded.
                        spinner.setVisibility(View.GONE);
                    }
                }
            } else {
                // The horizontal style passes every value to the bar, animated.
                progressBar.changeProgress(newProgress, true);
            }

            super.onProgressChanged(view, newProgress);
        }

        /**
         * Loaded on first use by errorTitles and kept for the lifetime of this client.
         */
        private String[] mErrorTitle;

        private String[] errorTitles() {
            if (mErrorTitle == null) {
                mErrorTitle = ResUtils.resources().getStringArray(
                        ResUtils.arrayId("m4399_webview_error_titles")
                );
            }

            return mErrorTitle;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.log("onReceivedTitle: %s, %s", title, mAlWebView.currentUrl);

            // Treat pages whose title matches a known error title as failed loads.
            final PageListener listener = mAlWebView.errorListener;
            // With no listener there is nobody to tell, so the page is left showing.
            if (listener == null || title == null) {
                return;
            }

            // Matching is by substring, so a title containing any entry counts. The page is
            // replaced by about:blank and the failure is reported under currentUrl, the URL the
            // caller loaded, which may differ from the page that showed the title.
            for (String error : errorTitles()) {
                if (title.contains(error)) {
                    view.loadUrl(BLANK_URL);
                    listener.onError(mAlWebView.currentUrl, title);
                }
            }
        }
    }
}
