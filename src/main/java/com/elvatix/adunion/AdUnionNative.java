/*
 * Loads a native ad view through an AdWaterfall over TOUTIAO and KUAISHOU channels and hands the
 * view to the caller through a NativeAdListenerWrapper. If an attempt's listener gets an error
 * before loading, it destroys its channel and advances the waterfall. After loading, it forwards
 * every event to the wrapper. The channel field holds the latest attempted channel so that
 * onAdDestroy() can tear it down.
 */
package com.elvatix.adunion;

import android.app.Activity;
import android.view.View;

import com.elvatix.adunion.core.constants.AdTypes;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.impl.nativead.api.NativeAdChannel;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.adunion.model.NativeAdSize;
import com.elvatix.adunion.nativead.KuaishouNativeAd;
import com.elvatix.adunion.nativead.NativeAdListenerWrapper;
import com.elvatix.adunion.nativead.ToutiaoNativeAd;

/**
 * 原生广告：创建即开始加载，加载成功后把广告视图交给监听（在主线程回调）
 */
public class AdUnionNative {
    /**
     * Every event bound for the caller passes through this one wrapper; its listener is set in the
     * constructor and cleared in onAdDestroy().
     */
    private final NativeAdListenerWrapper wrapper = new NativeAdListenerWrapper();
    private NativeAdChannel channel;

    public AdUnionNative(final Activity activity, String posId, final NativeAdSize size, AuNativeAdListener listener) {
        wrapper.setListener(listener);
        new AdWaterfall("loadNativeAd", AdTypes.NATIVE, posId) {
            @Override
            boolean request(final AdPosition position) {
                final NativeAdChannel candidate = createChannel(position.platformName);
                if (candidate == null) {
                    return false;
                }
                final AdWaterfall waterfall = this;
                // Stored before the load starts, so onAdDestroy() reaches even a channel that is
                // still loading until the next attempt replaces it.
                channel = candidate;
                candidate.load(activity, position, size, new AuNativeAdListener() {
                    private boolean loaded;

                    @Override
                    public void onNativeAdLoaded(View view) {
                        loaded = true;
                        waterfall.loaded(position);
                        wrapper.onNativeAdLoaded(view);
                    }

                    @Override
                    public void onNativeAdError(String message) {
                        if (loaded) {
                            wrapper.onNativeAdError(message);
                        } else {
                            // The failed channel is destroyed before the waterfall moves on,
                            // because the next candidate overwrites the channel field.
                            candidate.destroy();
                            waterfall.failed(position, message);
                        }
                    }

                    @Override
                    public void onNativeAdExposure() {
                        wrapper.onNativeAdExposure();
                    }

                    @Override
                    public void onNativeAdClicked() {
                        wrapper.onNativeAdClicked();
                    }

                    @Override
                    public void onNativeAdClosed() {
                        wrapper.onNativeAdClosed();
                    }
                });
                return true;
            }

            @Override
            void onExhausted(String message) {
                // Exhaustion reaches the caller as a native ad error carrying the waterfall's last
                // message.
                wrapper.onNativeAdError(message);
            }
        }.next();
    }

    private static NativeAdChannel createChannel(String platform) {
        if (Platforms.TOUTIAO.equals(platform)) {
            return new ToutiaoNativeAd();
        } else if (Platforms.KUAISHOU.equals(platform)) {
            return new KuaishouNativeAd();
        }
        return null;
    }

    /**
     * Clears the wrapper's listener, then destroys the current channel; a second call finds
     * channel null and stops there.
     */
    public void onAdDestroy() {
        wrapper.setListener(null);
        if (channel != null) {
            channel.destroy();
            channel = null;
        }
    }
}
