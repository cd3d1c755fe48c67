/*
 * Called once an authorization step succeeds; there is no failure callback.
 */
package com.zeus.core.impl.base;

public interface AuthCallback {
    void onAuthSuccess();
}
