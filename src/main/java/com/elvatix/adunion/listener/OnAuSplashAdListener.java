/*
 * Splash ad events; there is no loaded event, and a splash reports exposure instead.
 */
package com.elvatix.adunion.listener;

public interface OnAuSplashAdListener {
    void onSplashLoadFailed(String message);

    void onSplashExposure();

    void onSplashClicked();

    void onSplashDismissed();
}
