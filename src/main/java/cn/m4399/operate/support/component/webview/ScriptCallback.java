/*
 * Called with the page html and the value a script returned, both as strings.
 */
package cn.m4399.operate.support.component.webview;

/**
 * Receives what a script run in a page gave back.
 */
public interface ScriptCallback {
    void onResult(String html, String result);
}
