/*
 * Contract each splash channel implements: load a position's splash ad into a container, reporting
 * outcomes to the listener.
 */
package com.elvatix.adunion.splash.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuSplashAdListener;

/**
 * 开屏接口
 */
public interface SplashAdLoader {
    void loadSplash(Activity activity, ViewGroup container, AdPosition adPosition, OnAuSplashAdListener listener);
}
