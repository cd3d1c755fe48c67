/*
 * Contract for each native ad platform: load starts a request for one position and size and
 * reports through the listener, and destroy is the matching teardown call.
 */
package com.elvatix.adunion.impl.nativead.api;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.adunion.model.NativeAdSize;

/**
 * 原生广告平台接口
 */
public interface NativeAdChannel {
    void load(Activity activity, AdPosition position, NativeAdSize size, AuNativeAdListener listener);

    void destroy();
}
