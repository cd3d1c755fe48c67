/*
 * Native ad events sent to the caller; onNativeAdLoaded hands over the view to place.
 */
package com.elvatix.adunion.listener;

import android.view.View;

public interface AuNativeAdListener {
    void onNativeAdLoaded(View view);

    void onNativeAdError(String message);

    void onNativeAdExposure();

    void onNativeAdClicked();

    void onNativeAdClosed();
}
