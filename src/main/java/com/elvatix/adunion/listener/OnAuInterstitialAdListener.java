/*
 * Interstitial events; load failures and show attempts without an ad both arrive at
 * onInterstitialLoadFailed.
 */
package com.elvatix.adunion.listener;

public interface OnAuInterstitialAdListener {
    void onInterstitialLoaded();

    void onInterstitialLoadFailed(String message);

    void onInterstitialClicked();

    void onInterstitialClosed();
}
