/*
 * Base for full-screen video platforms: load records the caller's listener and position in the
 * shared listenerWrapper, stores the request parameters in fields, then calls the subclass's
 * loadAd, which reads those fields and reports results through listenerWrapper.
 */
package com.elvatix.adunion.fullscreen;

import android.app.Activity;
import android.content.Context;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;

/**
 * 全屏视频平台的基类：load 保存请求参数后由子类 loadAd 发起请求
 */
public abstract class FullScreenVideoBase {
    /**
     * Reporting through this wrapper instead of the raw listener is what adds the load-success and
     * failure logging.
     */
    protected final FullScreenVideoListenerWrapper listenerWrapper = new FullScreenVideoListenerWrapper();
    protected Context context;
    protected AdPosition position;
    protected int orientation;

    public void load(Activity activity, AdPosition position, int orientation, OnAuFullScreenVideoAdListener listener) {
        listenerWrapper.setListener(listener);
        listenerWrapper.setAdPosition(position);
        this.context = activity;
        this.position = position;
        this.orientation = orientation;
        // Called last, so loadAd sees the context, position and orientation set just above.
        loadAd();
    }

    protected abstract void loadAd();

    public abstract void show(Activity activity, AdPosition position);
}
