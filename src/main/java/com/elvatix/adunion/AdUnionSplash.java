/*
 * Shows a splash ad inside a container the caller supplies by walking an AdWaterfall over GDT,
 * TOUTIAO, KUAISHOU and BAIDU splash loaders. Success is judged by exposure, not by a load
 * callback. Until a candidate is exposed, its failures advance the waterfall; after that, they
 * reach the caller. Nothing is kept on the instance, and the caller's listener is never cleared.
 */
package com.elvatix.adunion;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatix.adunion.core.constants.AdTypes;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.adunion.platform.splash.channel.BaiduSplashLoader;
import com.elvatix.adunion.platform.splash.channel.GdtSplashLoader;
import com.elvatix.adunion.platform.splash.channel.KuaishouSplashLoader;
import com.elvatix.adunion.platform.splash.channel.TouTiaoSplashLoader;
import com.elvatix.adunion.splash.api.SplashAdLoader;

/**
 * 开屏广告：展示在调用方给的容器里
 */
public class AdUnionSplash {

    /**
     * Each call starts its own waterfall; listener must not be null because every callback uses it
     * without a check.
     */
    public void loadSplashAd(final Activity activity, final ViewGroup container, String posId, final OnAuSplashAdListener listener) {
        new AdWaterfall("loadSplashAd", AdTypes.SPLASH, posId) {
            @Override
            boolean request(final AdPosition position) {
                SplashAdLoader loader = createLoader(position.platformName);
                if (loader == null) {
                    return false;
                }
                final AdWaterfall waterfall = this;
                loader.loadSplash(activity, container, position, new OnAuSplashAdListener() {
                    // Set on the first exposure, the point at which this candidate counts as
                    // loaded.
                    private boolean shown;

                    @Override
                    public void onSplashLoadFailed(String message) {
                        // If the first loader fails before exposure, the waterfall tries the
                        // second; if it fails after exposure, the caller sees onSplashLoadFailed.
                        if (shown) {
                            listener.onSplashLoadFailed(message);
                        } else {
                            waterfall.failed(position, message);
                        }
                    }

                    @Override
                    public void onSplashExposure() {
                        if (!shown) {
                            waterfall.loaded(position);
                        }
                        shown = true;
                        listener.onSplashExposure();
                    }

                    @Override
                    public void onSplashClicked() {
                        listener.onSplashClicked();
                    }

                    @Override
                    public void onSplashDismissed() {
                        listener.onSplashDismissed();
                    }
                });
                return true;
            }

            @Override
            void onExhausted(String message) {
                listener.onSplashLoadFailed(message);
            }
        }.next();
    }

    /**
     * Returns null for any id outside the four platform constants, which the waterfall treats as
     * unsupported.
     */
    private static SplashAdLoader createLoader(String platform) {
        if (Platforms.GDT.equals(platform)) {
            return new GdtSplashLoader();
        } else if (Platforms.TOUTIAO.equals(platform)) {
            return new TouTiaoSplashLoader();
        } else if (Platforms.KUAISHOU.equals(platform)) {
            return new KuaishouSplashLoader();
        } else if (Platforms.BAIDU.equals(platform)) {
            return new BaiduSplashLoader();
        }
        return null;
    }
}
