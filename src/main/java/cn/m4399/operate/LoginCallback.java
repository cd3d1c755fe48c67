/*
 * Receives a login outcome; onComplete only forwards to onResult unless it is overridden.
 */
package cn.m4399.operate;

public interface LoginCallback {
    void onResult(long code, String message);

    default void onComplete(long code, String message) {
        onResult(code, message);
    }
}
