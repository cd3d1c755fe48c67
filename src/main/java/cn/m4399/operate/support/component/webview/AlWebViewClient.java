/*
 * Handles navigation and failures for an AlWebView. Each navigation passes through sms, tel and
 * .apk handlers and then the caller's interceptors, and the first one to claim a URL stops WebView
 * from loading it. Main-frame network errors and a 30-second load timeout are reported to the
 * owning view's errorListener, and for errors the failed page is first replaced by about:blank.
 * State is shared with AlWebView through its package fields currentUrl, errorListener and
 * downloader, and with LoadTimeoutTask through startedUrl. setInterceptors is called before each
 * load, and release, called from AlWebView.release after the WebView's client has been swapped
 * out, clears every reference.
 */
package cn.m4399.operate.support.component.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.DownloadTaskManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.DeviceInfo;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ToastUtils;

public class AlWebViewClient extends WebViewClient {
    /**
     * Time before an unfinished page counts as timed out: 30 × 1000 = 30000 ms.
     */
    private static final long PAGE_TIMEOUT_MS = 30 * 1000;

    private Context context;
    private AlWebView webView;

    /**
     * One task is reused for every page. It becomes null after release or after the first
     * interception, and from then on this client schedules no timeout.
     */
    private LoadTimeoutTask loadTimeout;

    // 当前正在加载的url，用于超时检测。
    private String startedUrl;
    /**
     * Set for each load by setInterceptors. intercepting turns true once an intercept call returns
     * true, and then disables all interception until the next setInterceptors.
     */
    private UrlInterceptor[] interceptors;
    private boolean intercepting;

    protected AlWebViewClient(Context context, AlWebView webView) {
        this.webView = webView;
        this.context = context;
        // 使用定时任务，检测是否发生了超时。
        loadTimeout = new LoadTimeoutTask();
    }

    /**
     * Here webView is the WebView parameter; this.webView is the owning AlWebView.
     */
    @Override
    public void onPageFinished(WebView webView, String url) {
        Logger.log("++++++  onPageFinished: %s", url);

        // Turns automatic image loading back on if it was switched off, so every finished page
        // shows its images.
        if (!webView.getSettings().getLoadsImagesAutomatically()) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        // 页面加载完成，则取消超时检测
        if (loadTimeout != null) {
            // Clearing timeoutUrl disarms the pending task without removing it from the handler;
            // when it fires, run() sees an empty URL and returns.
            loadTimeout.timeoutUrl = "";
        }

        webView.requestFocus();

        // When the entry page requested by loadUrlWithHeaders finishes, the history before it is
        // dropped, so back navigation stops there. Only an exact match counts, so a page reached
        // through a redirect does not trigger this.
        if (url.equals(this.webView.currentUrl)) {
            webView.clearHistory();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.log(">>>>>>  onPageStarted : %s", url);
        // 记录 url，用于超时检测。
        startedUrl = url;
        // Interceptors get the first look, and a claimed URL gets no timeout check. Each start
        // re-arms the timer, so of several pages started in a row only the last one is watched.
        if (!runInterceptors(view, url)
                && loadTimeout != null) {
                // 启动超时检测
                loadTimeout.startTimeout(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only API 23 and up are handled here. The four-argument overload below handles older
        // releases and returns on 23 and up, so each error is handled once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String url = request.getUrl().toString();
        String errorDescription = error.getDescription().toString();

        Logger.log("======  onReceivedError: %s, %s", errorDescription, url);

        // Skip intercepted URLs and the errors that are not reported.
        if (runInterceptors(view, url)
                || !request.isForMainFrame()
                || errorDescription.equals("net::ERR_FAILED")
                || errorDescription.equals("net::ERR_NAME_NOT_RESOLVED")
                || errorDescription.equals("net::ERR_CONNECTION_ABORTED")
                || errorDescription.equals("net::ERR_UNKNOWN_URL_SCHEME")) {
            // Reached for URLs an interceptor claims (the check itself runs the interceptor), for
            // sub-resource failures such as images, and for the four listed error names. None of
            // these is reported.
            return;
        }

        // Without a listener nothing is blanked or reported. describeError turns the raw
        // description into a user-facing message; for example, net::ERR_TIMED_OUT becomes the
        // timeout string.
        if (this.webView.errorListener != null) {
            view.loadUrl(AlWebView.BLANK_URL);   // Clear the failed page before reporting the error.
            this.webView.errorListener.onError(
                    url,
                    describeError(errorDescription));
        }
    }

    /**
     * HTTP status errors such as 404 are only logged. They never reach errorListener, and the page
     * stays.
     */
    @Override
    public void onReceivedHttpError(
            WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Logger.log("======  onReceivedHttpError: %s,, %s, %s",
                request.getUrl(), request.getRequestHeaders(), errorResponse.getStatusCode());
        super.onReceivedHttpError(view, request, errorResponse);
    }

    /**
     * Handlers run in this order, and the first one that returns true stops WebView from loading
     * the URL: sms, tel, .apk download, interceptors, then the default, which lets WebView load
     * it.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
        if (DeviceInfo.sdkInt < Build.VERSION_CODES.LOLLIPOP) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        String url = request.getUrl().toString();
        Logger.log("++++++  shouldOverrideUrlLoading: %s", url);
        return handleSmsUrl(url)
                || handleTelUrl(url)
                || handleApkDownload(view, url)
                || this.runInterceptors(view, url)
                || super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Counterpart of the overload above for releases before API 23. It has no main-frame or
        // error-name filter, so every failure that no interceptor claims is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        Logger.log("======  onReceivedError: %s, %s", description, failingUrl);

        if (this.runInterceptors(webView, failingUrl)) {
            return;
        }

        if (this.webView.errorListener != null) {
            webView.loadUrl(AlWebView.BLANK_URL);   // Clear the failed page before reporting the error.
            this.webView.errorListener.onError(
                    failingUrl,
                    describeError(description));
        }
    }

    /**
     * Same chain as the request overload, for the string-URL callback.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.log("******  shouldOverrideUrlLoading: %s", url);
        return handleSmsUrl(url)
                || handleTelUrl(url)
                || handleApkDownload(view, url)
                || this.runInterceptors(view, url)
                || super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Only logged. super cancels the request, so a page with a certificate error is not shown and
     * errorListener is not told.
     */
    @Override
    public void onReceivedSslError(
            final WebView webView, final SslErrorHandler handler, SslError error) {
        Logger.log("======  onReceivedSslError: %s", error);
        super.onReceivedSslError(webView, handler, error);
    }

    /**
     * Example: sms:12345 splits into "sms" and "12345" and opens a compose screen for smsto:12345.
     * Only the text between the first and second colon is kept. When no app can take the intent,
     * returning false lets the URL go on down the chain.
     */
    private boolean handleSmsUrl(String url) {
        if (url.startsWith("sms") && 2 <= url.split(":").length) {
            String phoneNumber = url.split(":")[1];
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("smsto:" + phoneNumber));

            if (ActivityChecker.canResolve(intent)) {
                ToastUtils.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    private boolean handleTelUrl(String url) {
        // The whole URL goes to the dialer, for example tel:12345. "tel:" alone splits into one
        // part, because Java's split drops the trailing empty string, so it is not handled.
        if (url.startsWith("tel") && 2 <= url.split(":").length) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (ActivityChecker.canResolve(intent)) {
                ToastUtils.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the pending timeout so no check fires for a view that is going away, then drops
     * every reference. No callback may reach this client afterwards; AlWebView.release makes sure
     * of that by installing a plain client first.
     */
    void release() {
        interceptors = null;

        if (loadTimeout != null) {
            loadTimeout.cancelTimeout();
            loadTimeout = null;
        }
        webView = null;
        context = null;
    }

    /**
     * Null entries are skipped, and the first interceptor whose shouldIntercept is true wins.
     * Loading stops and the timeout is cancelled and dropped before intercept runs. Any claimed
     * URL returns true whatever intercept returns; intercept's result only decides whether
     * interception stays on. The page-start, error and navigation callbacks all call this, so one
     * URL may be offered more than once.
     */
    private boolean runInterceptors(WebView webView, final String url) {
        if (interceptors == null
                || interceptors.length <= 0
                || intercepting) {
            return false;
        }
        for (UrlInterceptor interceptor : interceptors) {
            if (interceptor != null && interceptor.shouldIntercept(url)) {
                webView.stopLoading();
                if (loadTimeout != null) {
                    // 已被拦截，取消超时检测。
                    loadTimeout.cancelTimeout();
                    loadTimeout = null;
                }
                intercepting = interceptor.intercept(webView, url);
                return true;
            }
        }

        return false;
    }

    /**
     * Resets intercepting so a new load starts with interception on. Called with no arguments it
     * gets an empty array, which turns interception off.
     */
    void setInterceptors(UrlInterceptor... interceptors) {
        this.interceptors = interceptors;
        intercepting = false;
    }

    /**
     * Matches only URLs whose text ends in .apk, case-sensitive, so x.apk?v=2 is loaded normally.
     * The owning view's downloader is used when set; otherwise a new DownloadTaskManager is made
     * for each link.
     */
    private boolean handleApkDownload(WebView webView, String url) {
        if (url.endsWith(".apk")) {
            webView.stopLoading();
            if (this.webView.downloader != null) {
                this.webView.downloader.startDownload(url);
            } else {
                new DownloadTaskManager().startDownload(url);
            }
            return true;
        }
        return false;
    }

    /**
     * No network wins over the description. Otherwise the text is upper-cased first.
     * net::err_internet_disconnected gives the no-connection string and net::ERR_TIMED_OUT the
     * timeout string. Anything else, such as net::ERR_CONNECTION_REFUSED, gives the general error
     * string.
     */
    private String describeError(String description) {
        if (!ActivityChecker.isNetworkAvailable()) {
            return ResUtils.string(ResUtils.stringId("m4399_network_error_no_connection"));
        } else {
            String errorMsg = description.toUpperCase();

            if (errorMsg.contains("INTERNET_DISCONNECTED")) {
                return ResUtils.string(ResUtils.stringId("m4399_network_error_no_connection"));
            } else if (errorMsg.contains("TIMED_OUT")) {
                return ResUtils.string(ResUtils.stringId("m4399_network_error_timeout"));
            } else {
                return ResUtils.string(ResUtils.stringId("m4399_network_error_normal"));
            }
        }
    }

    /**
     * Posted on a main-looper handler, so run() and its WebView calls happen on the UI thread. An
     * empty timeoutUrl means the task is disarmed.
     */
    private class LoadTimeoutTask implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private String timeoutUrl;

        @Override
        public void run() {
            if (TextUtils.isEmpty(timeoutUrl)) {
                return;
            }

            // Fires only if the armed URL is still the last page started. Example: if A was armed
            // and B started since, startedUrl is B and nothing is reported. Loading is stopped and
            // a timeout is reported, but the page is not replaced.
            if (timeoutUrl.equals(startedUrl)
                    && webView.errorListener != null) {
                webView.stopLoading();
                webView.errorListener.onError(timeoutUrl,
                        ResUtils.string(ResUtils.stringId("m4399_network_error_timeout")));
            }
        }

        void cancelTimeout() {
            timeoutUrl = "";
            // Removes every pending post on this task's own handler.
            handler.removeCallbacksAndMessages(null);
        }

        void startTimeout(String url) {
            // Drop any pending check before scheduling a new one.
            handler.removeCallbacks(loadTimeout);

            // loadTimeout is this same task while it is set. The check runs 30 s later unless
            // onPageFinished, cancelTimeout or a new start disarms or replaces it.
            loadTimeout.timeoutUrl = url;
            handler.postDelayed(loadTimeout, PAGE_TIMEOUT_MS);
        }
    }
}
