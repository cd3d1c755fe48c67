/*
 * Contract for a splash ad: it is shown into a container with a timeOut and a scene, reports to
 * its listener, and is then destroyed.
 */
package com.zeus.ads.api.splash;

import android.app.Activity;
import android.view.ViewGroup;

public interface ISplashAd {
    void setAdListener(ISplashAdListener listener);

    void show(Activity activity, ViewGroup container, int timeOut, String scene);

    void destroy();
}
