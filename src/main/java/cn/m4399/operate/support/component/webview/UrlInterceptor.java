/*
 * Lets callers claim URLs before the web view loads them. AlWebViewClient calls shouldIntercept
 * and then intercept, and accept forwards to shouldIntercept so that an interceptor also works as
 * a URL filter.
 */
package cn.m4399.operate.support.component.webview;

import android.webkit.WebView;

import cn.m4399.operate.support.ItemFilter;

public interface UrlInterceptor extends ItemFilter<String> {
    /**
     * 判断是否拦截该 URL。
     */
    boolean shouldIntercept(String url);

    /**
     * Handles an intercepted URL. Returning true stops any further interception
     * until new interceptors are set.
     */
    boolean intercept(WebView webView, String url);

    @Override
    default boolean accept(String url) {
        return shouldIntercept(url);
    }

}
