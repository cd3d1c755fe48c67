/*
 * Loads a rewarded video through an AdWaterfall that accepts only TOUTIAO positions, using the
 * activity's current orientation, and shows it on demand. Each attempt's listener sends failures
 * from before the load back to the waterfall. It forwards show, click, close and completion events
 * to the caller's listener, which release() clears along with the loaded ad.
 */
package com.elvatix.adunion;

import android.app.Activity;

import com.elvatix.adunion.core.constants.AdTypes;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;
import com.elvatix.adunion.reward.ToutiaoRewardVideo;

/**
 * 激励视频：创建即开始加载，播放完成回调 onVideoAdComplete
 */
public class AdUnionRewardVideo {
    private final Activity activity;
    private OnAuRewardVideoAdListener listener;
    /**
     * Null until a TOUTIAO candidate reports loaded; show() depends on it.
     */
    private ToutiaoRewardVideo ad;

    public AdUnionRewardVideo(Activity activity, String posId, OnAuRewardVideoAdListener listener) {
        this.activity = activity;
        this.listener = listener;
        // 1 竖屏，2 横屏
        final int orientation = activity.getResources().getConfiguration().orientation;
        new AdWaterfall("loadRewardVideoAd", AdTypes.REWARD_VIDEO, posId) {
            @Override
            boolean request(final AdPosition position) {
                // Non-TOUTIAO positions are skipped as unsupported, so a meta of [KUAISHOU,
                // TOUTIAO] requests only the second.
                if (!Platforms.TOUTIAO.equals(position.platformName)) {
                    return false;
                }
                final AdWaterfall waterfall = this;
                final ToutiaoRewardVideo candidate = new ToutiaoRewardVideo();
                candidate.load(AdUnionRewardVideo.this.activity, position, orientation, new OnAuRewardVideoAdListener() {
                    private boolean loaded;

                    @Override
                    public void onVideoAdLoaded() {
                        // loaded flips before the waterfall hears of success, so a later
                        // onVideoAdFailed from this candidate reaches the caller instead of trying
                        // another position.
                        loaded = true;
                        ad = candidate;
                        waterfall.loaded(position);
                        if (AdUnionRewardVideo.this.listener != null) {
                            AdUnionRewardVideo.this.listener.onVideoAdLoaded();
                        }
                    }

                    @Override
                    public void onVideoAdShow() {
                        if (AdUnionRewardVideo.this.listener != null) {
                            AdUnionRewardVideo.this.listener.onVideoAdShow();
                        }
                    }

                    @Override
                    public void onVideoAdFailed(String message) {
                        if (!loaded) {
                            waterfall.failed(position, message);
                        } else if (AdUnionRewardVideo.this.listener != null) {
                            AdUnionRewardVideo.this.listener.onVideoAdFailed(message);
                        }
                    }

                    @Override
                    public void onVideoAdClicked() {
                        if (AdUnionRewardVideo.this.listener != null) {
                            AdUnionRewardVideo.this.listener.onVideoAdClicked();
                        }
                    }

                    @Override
                    public void onVideoAdClosed() {
                        if (AdUnionRewardVideo.this.listener != null) {
                            AdUnionRewardVideo.this.listener.onVideoAdClosed();
                        }
                    }

                    @Override
                    public void onVideoAdComplete() {
                        if (AdUnionRewardVideo.this.listener != null) {
                            AdUnionRewardVideo.this.listener.onVideoAdComplete();
                        }
                    }
                });
                return true;
            }

            // Every position failed or was unsupported; the caller gets the last error through
            // onVideoAdFailed.
            @Override
            void onExhausted(String message) {
                if (AdUnionRewardVideo.this.listener != null) {
                    AdUnionRewardVideo.this.listener.onVideoAdFailed(message);
                }
            }
        }.next();
    }

    /**
     * With no loaded ad, the caller receives onVideoAdFailed("AD not ready now!") instead of a
     * show.
     */
    public void show() {
        if (ad != null) {
            ad.show(activity);
        } else if (listener != null) {
            listener.onVideoAdFailed("AD not ready now!");
        }
    }

    /**
     * The listener is cleared first so nothing more is forwarded, then the ad is released and
     * dropped; repeated calls do nothing.
     */
    public void release() {
        listener = null;
        if (ad != null) {
            ad.release();
            ad = null;
        }
    }
}
