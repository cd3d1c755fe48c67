package cn.m4399.operate.support.component.webview;

/**
 * Another name for {@link PageListener}.
 */
public interface ErrorListener extends PageListener {
}
