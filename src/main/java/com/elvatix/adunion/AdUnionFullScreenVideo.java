/*
 * Loads a full-screen video ad by walking an AdWaterfall over the platform positions configured
 * for the union position, starting in the constructor. The caller then shows the ad that wins.
 * Each attempt wraps the caller's listener. Before the candidate loads, its failures go back to
 * the waterfall so the next platform is tried. After it loads, its events pass straight to the
 * caller. The winning candidate and its position are kept in fields that show() reads, and
 * release() drops the caller's listener.
 */
package com.elvatix.adunion;

import android.app.Activity;

import com.elvatix.adunion.core.constants.AdTypes;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.fullscreen.FullScreenVideoBase;
import com.elvatix.adunion.fullscreen.KuaishouFullScreenVideo;
import com.elvatix.adunion.fullscreen.ToutiaoFullScreenVideo;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;

/**
 * 全屏视频：创建即开始加载，加载成功后 show
 */
public class AdUnionFullScreenVideo {
    private final Activity activity;
    private OnAuFullScreenVideoAdListener listener;
    /**
     * Set only inside a load callback, so it stays null until some platform loads; show() relies
     * on that.
     */
    private FullScreenVideoBase ad;
    private AdPosition adPosition;

    /**
     * @param orientation 1 竖屏，2 横屏
     */
    public AdUnionFullScreenVideo(Activity activity, String posId, final int orientation, OnAuFullScreenVideoAdListener listener) {
        this.activity = activity;
        this.listener = listener;
        // next() runs during construction, so the listener may already get onVideoAdFailed here
        // when no position is configured or every one is unsupported.
        new AdWaterfall("loadFullScreenVideoAd", AdTypes.FULL_SCREEN_VIDEO, posId) {
            @Override
            boolean request(final AdPosition position) {
                // Unknown platform ids give null, and returning false makes the waterfall record
                // "unsupported platform" and move to the next position.
                final FullScreenVideoBase candidate = createLoader(position.platformName);
                if (candidate == null) {
                    return false;
                }
                final AdWaterfall waterfall = this;
                candidate.load(AdUnionFullScreenVideo.this.activity, position, orientation, new OnAuFullScreenVideoAdListener() {
                    private boolean loaded;

                    @Override
                    public void onVideoAdLoaded() {
                        // The guard logs success once even if the candidate repeats the load
                        // callback; the ad fields and the caller notification still update each
                        // time.
                        if (!loaded) {
                            waterfall.loaded(position);
                        }
                        loaded = true;
                        ad = candidate;
                        adPosition = position;
                        if (AdUnionFullScreenVideo.this.listener != null) {
                            AdUnionFullScreenVideo.this.listener.onVideoAdLoaded();
                        }
                    }

                    @Override
                    public void onVideoAdShow() {
                        if (AdUnionFullScreenVideo.this.listener != null) {
                            AdUnionFullScreenVideo.this.listener.onVideoAdShow();
                        }
                    }

                    @Override
                    public void onVideoAdFailed(String message) {
                        // Before loading, a failure only advances the waterfall, and the caller
                        // hears nothing unless every position fails; after loading, the failure
                        // goes to the caller directly.
                        if (!loaded) {
                            waterfall.failed(position, message);
                        } else if (AdUnionFullScreenVideo.this.listener != null) {
                            AdUnionFullScreenVideo.this.listener.onVideoAdFailed(message);
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (AdUnionFullScreenVideo.this.listener != null) {
                            AdUnionFullScreenVideo.this.listener.onAdVideoBarClick();
                        }
                    }

                    @Override
                    public void onVideoAdClosed() {
                        if (AdUnionFullScreenVideo.this.listener != null) {
                            AdUnionFullScreenVideo.this.listener.onVideoAdClosed();
                        }
                    }

                    @Override
                    public void onVideoAdComplete(boolean skipped) {
                        if (AdUnionFullScreenVideo.this.listener != null) {
                            AdUnionFullScreenVideo.this.listener.onVideoAdComplete(skipped);
                        }
                    }
                });
                return true;
            }

            @Override
            void onExhausted(String message) {
                if (AdUnionFullScreenVideo.this.listener != null) {
                    AdUnionFullScreenVideo.this.listener.onVideoAdFailed(message);
                }
            }
        }.next();
    }

    /**
     * Only TOUTIAO and KUAISHOU have full-screen video loaders, so GDT ("1") or BAIDU ("7")
     * returns null.
     */
    private static FullScreenVideoBase createLoader(String platform) {
        if (Platforms.TOUTIAO.equals(platform)) {
            return new ToutiaoFullScreenVideo();
        } else if (Platforms.KUAISHOU.equals(platform)) {
            return new KuaishouFullScreenVideo();
        }
        return null;
    }

    /**
     * Called before any platform has loaded, this reports "AD not ready now!" through
     * onVideoAdFailed instead of showing.
     */
    public void show() {
        if (ad != null) {
            ad.show(activity, adPosition);
        } else if (listener != null) {
            listener.onVideoAdFailed("AD not ready now!");
        }
    }

    /**
     * Every forward checks for a null listener, so after this nothing reaches the caller, and a
     * later show() does nothing at all.
     */
    public void release() {
        listener = null;
        ad = null;
    }
}
