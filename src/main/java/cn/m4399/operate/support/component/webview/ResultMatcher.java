package cn.m4399.operate.support.component.webview;

/**
 * Matches a page's script result and handles it; the same shape as {@link UrlHandler}.
 */
public interface ResultMatcher extends UrlHandler {
}
