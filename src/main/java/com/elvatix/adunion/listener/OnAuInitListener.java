/*
 * Result of SDK initialization, with a message when it fails.
 */
package com.elvatix.adunion.listener;

public interface OnAuInitListener {
    void onSucceed();

    void onFailed(String message);
}
