/*
 * Loads a banner for one position id by running an AdWaterfall over ad positions. request accepts
 * only positions whose platform is Platforms.TOUTIAO and loads them with ToutiaoBannerAd. Each
 * load's success or failure is reported back to the waterfall. onExhausted passes the final
 * failure to the caller's listener. Clicks and closes go straight through to that listener.
 */
package com.elvatix.adunion;

import android.app.Activity;
import android.view.View;

import com.elvatix.adunion.banner.ToutiaoBannerAd;
import com.elvatix.adunion.core.constants.AdTypes;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuBannerAdListener;

/**
 * 横幅广告：加载成功后把广告视图交给监听
 */
public class AdUnionBanner {
    private final Activity activity;
    private final String posId;
    private final OnAuBannerAdListener listener;

    public AdUnionBanner(Activity activity, String posId, OnAuBannerAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        new AdWaterfall("loadBannerAd", AdTypes.BANNER, posId) {
            @Override
            boolean request(final AdPosition position) {
                // Positions of any other platform are declined by returning false. True is
                // returned once a load has been started.
                if (!Platforms.TOUTIAO.equals(position.platformName)) {
                    return false;
                }
                // Captured because inside the inner listener, this refers to the listener.
                final AdWaterfall waterfall = this;
                new ToutiaoBannerAd().load(activity, position, new OnAuBannerAdListener() {
                    // Set by the first successful load. It separates a failure after the banner is
                    // shown, which goes to the caller, from a load failure, which goes to the
                    // waterfall.
                    private boolean loaded;

                    @Override
                    public void onBannerLoaded(View view) {
                        loaded = true;
                        // The waterfall is told first, and then the caller receives the view.
                        waterfall.loaded(position);
                        listener.onBannerLoaded(view);
                    }

                    @Override
                    public void onBannerFailed(String message) {
                        if (loaded) {
                            listener.onBannerFailed(message);
                        } else {
                            waterfall.failed(position, message);
                        }
                    }

                    @Override
                    public void onBannerClicked() {
                        listener.onBannerClicked();
                    }

                    @Override
                    public void onBannerClosed() {
                        listener.onBannerClosed();
                    }
                });
                return true;
            }

            @Override
            void onExhausted(String message) {
                // The waterfall's message reaches the caller as a load failure.
                listener.onBannerFailed(message);
            }
        }.next();
    }
}
