/*
 * Loads an interstitial through an AdWaterfall that accepts only TOUTIAO positions, then shows it
 * or destroys it on request. Each attempt's listener sends failures from before the load back into
 * the waterfall and passes every other event to the caller's listener, which onDestroy() clears.
 */
package com.elvatix.adunion;

import android.app.Activity;

import com.elvatix.adunion.core.constants.AdTypes;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.interstitial.ToutiaoInterstitialAd;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;

/**
 * 插屏广告：创建即开始加载，加载成功后 show
 */
public class AdUnionInterstitial {
    private final Activity activity;
    private OnAuInterstitialAdListener listener;
    private ToutiaoInterstitialAd ad;

    public AdUnionInterstitial(Activity activity, String posId, OnAuInterstitialAdListener listener) {
        this.activity = activity;
        this.listener = listener;
        new AdWaterfall("loadInterstitialAd", AdTypes.INTERSTITIAL, posId) {
            @Override
            boolean request(final AdPosition position) {
                // Any other platform returns false, so the waterfall records it as unsupported and
                // tries the next position; a meta listing only GDT and BAIDU ends in onExhausted.
                if (!Platforms.TOUTIAO.equals(position.platformName)) {
                    return false;
                }
                final AdWaterfall waterfall = this;
                final ToutiaoInterstitialAd candidate = new ToutiaoInterstitialAd();
                candidate.load(AdUnionInterstitial.this.activity, position, new OnAuInterstitialAdListener() {
                    private boolean loaded;

                    @Override
                    public void onInterstitialLoaded() {
                        // The flag is set before the waterfall is told, so any later failure from
                        // this candidate goes to the caller rather than starting another waterfall
                        // step.
                        loaded = true;
                        ad = candidate;
                        waterfall.loaded(position);
                        if (AdUnionInterstitial.this.listener != null) {
                            AdUnionInterstitial.this.listener.onInterstitialLoaded();
                        }
                    }

                    @Override
                    public void onInterstitialLoadFailed(String message) {
                        if (!loaded) {
                            waterfall.failed(position, message);
                        } else if (AdUnionInterstitial.this.listener != null) {
                            AdUnionInterstitial.this.listener.onInterstitialLoadFailed(message);
                        }
                    }

                    @Override
                    public void onInterstitialClicked() {
                        if (AdUnionInterstitial.this.listener != null) {
                            AdUnionInterstitial.this.listener.onInterstitialClicked();
                        }
                    }

                    @Override
                    public void onInterstitialClosed() {
                        if (AdUnionInterstitial.this.listener != null) {
                            AdUnionInterstitial.this.listener.onInterstitialClosed();
                        }
                    }
                });
                return true;
            }

            // Gets the last recorded error; for a meta holding only GDT, next() fails it as
            // unsupported, then overruns and passes "unsupported platform 1".
            @Override
            void onExhausted(String message) {
                if (AdUnionInterstitial.this.listener != null) {
                    AdUnionInterstitial.this.listener.onInterstitialLoadFailed(message);
                }
            }
        }.next();
    }

    /**
     * Without a loaded ad, the caller gets onInterstitialLoadFailed with "AD not ready now!".
     */
    public void show() {
        if (ad != null) {
            ad.show(activity);
        } else if (listener != null) {
            listener.onInterstitialLoadFailed("AD not ready now!");
        }
    }

    /**
     * Clears the listener, then destroys and drops the loaded ad; a second call does nothing
     * because both steps tolerate null.
     */
    public void onDestroy() {
        listener = null;
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }
}
