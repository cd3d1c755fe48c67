/*
 * Base for native ad platforms: load stores the activity, position, size and listener, then calls
 * the subclass's loadAd, which reads them from these fields.
 */
package com.elvatix.adunion.nativead;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.impl.nativead.api.NativeAdChannel;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.adunion.model.NativeAdSize;

/**
 * 原生广告平台的基类：load 保存请求参数后由子类 loadAd 发起请求
 */
public abstract class BaseNativeAd implements NativeAdChannel {
    /**
     * Overwritten by each load, so one instance holds the parameters of one request at a time.
     */
    protected Activity activity;
    protected AdPosition position;
    protected NativeAdSize size;
    protected AuNativeAdListener listener;

    @Override
    public void load(Activity activity, AdPosition position, NativeAdSize size, AuNativeAdListener listener) {
        this.activity = activity;
        this.position = position;
        this.size = size;
        this.listener = listener;
        // Called after all four fields are set, since loadAd takes no parameters.
        loadAd();
    }

    protected abstract void loadAd();

    @Override
    public void destroy() {
    }
}
