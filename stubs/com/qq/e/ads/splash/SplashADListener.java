/*
 * Stand-in for the Tencent GDT ad SDK, com.qq.e: only the members the ad union calls.
 * It fetches nothing: once inited with an app id, a splash for a position id is a plain view; else no ad.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADLoaded(long expireTimestamp);
}
