/*
 * onResult by default forwards to onLogin, so an implementer needs only onLogin.
 */
package cn.m4399.operate;

public interface QuickLoginListener {
    void onLogin(long code, String message, QuickLoginResult result);

    default void onResult(long code, String message, QuickLoginResult result) {
        onLogin(code, message, result);
    }
}
