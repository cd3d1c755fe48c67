/*
 * Lets a handler be written as matches and handle. The default methods route the interceptor's
 * shouldIntercept and intercept to them, so an implementer writes only those two.
 */
package cn.m4399.operate.support.component.webview;

import android.webkit.WebView;

/**
 * A {@link UrlInterceptor} written as matches/handle.
 */
public interface UrlHandler extends UrlInterceptor {
    boolean matches(String url);

    boolean handle(WebView view, String url);

    @Override
    default boolean shouldIntercept(String url) {
        return matches(url);
    }

    @Override
    default boolean intercept(WebView webView, String url) {
        return handle(webView, url);
    }
}
