/*
 * Receives the address and message of a page that failed to load, so the owner can react, for
 * example by closing or offering a reload.
 */
package cn.m4399.operate.support.component.webview;

/**
 * Told when a page fails to load.
 */
public interface PageListener {
    void onError(String url, String error);
}
