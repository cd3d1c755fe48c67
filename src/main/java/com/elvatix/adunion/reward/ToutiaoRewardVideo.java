/*
 * Loads and shows one Toutiao reward video. load checks the SDK classes and initializes the
 * platform, and on success requestAd asks for a video in the given orientation. The ad is stored
 * as soon as it arrives, but loaded is reported only when the SDK says it is cached. Closing the
 * video clears it, so each show needs a new load, and the completion event is forwarded only after
 * the SDK verifies the reward.
 */
package com.elvatix.adunion.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.error.AdErrorFormatter;
import com.elvatix.adunion.init.AdPlatformInitializer;
import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;
import com.elvatix.adunion.platform.init.callback.InitCallback;
import com.elvatix.library.diagnostics.ClassChecker;
import com.elvatix.library.diagnostics.FileLogger;

/**
 * Description: TT reward video proxy
 */
public class ToutiaoRewardVideo {
    private static final String TAG = "f";
    /**
     * Set when the ad object arrives; cleared on close or by release.
     */
    private TTRewardVideoAd rewardVideoAd;
    private OnAuRewardVideoAdListener listener;

    public void load(final Activity activity, final AdPosition position, final int orientation, OnAuRewardVideoAdListener listener) {
        // Saved first because every callback reads this field; it must be non-null, since the
        // missing-class branch calls it directly.
        this.listener = listener;
        if (ClassChecker.isMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            listener.onVideoAdFailed(AdErrorFormatter.format("Reward Video", AdErrorFormatter.format("com.bytedance.sdk.openadsdk.TTAdNative")));
            return;
        }
        AdPlatformInitializer.initPlatform(Platforms.TOUTIAO, new InitCallback() {
            @Override
            public void onSuccess() {
                requestAd(activity, position, orientation);
            }

            @Override
            public void onFailure() {
                // Uses the field, so the failure goes to the listener of the newest load.
                ToutiaoRewardVideo.this.listener.onVideoAdFailed("TOUTIAO Channel SDK Init failed");
            }
        });
    }

    private void requestAd(Activity activity, AdPosition position, int orientation) {
        FileLogger.logChain(TAG, "load unityId = " + position.positionId);
        // Images are sized 1080 by 1920, and the caller's orientation value is passed on as given.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.positionId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)
                .build();
        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onVideoAdFailed(AdErrorFormatter.format("Reward Video", code, message));
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Stored before caching finishes, so show can already run from here although
                // loaded has not been sent.
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        listener.onVideoAdShow();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        listener.onVideoAdClicked();
                    }

                    @Override
                    public void onAdClose() {
                        // Cleared before notifying, so a show made from onVideoAdClosed reports
                        // not ready rather than reusing the closed ad.
                        rewardVideoAd = null;
                        listener.onVideoAdClosed();
                    }

                    // Playback end is not reported here; completion comes only from
                    // onRewardVerify.
                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error reaches the caller through the failure callback, even
                        // after the video has been shown.
                        listener.onVideoAdFailed(AdErrorFormatter.format("Reward Video", "video play error"));
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // 奖励校验通过才算完成
                        if (rewardVerify) {
                            // Amount, name and error fields are not passed on, and a failed
                            // verification sends nothing.
                            listener.onVideoAdComplete();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
            }

            // This overload, without the ad object, is ignored; loaded is sent from the one that
            // carries it.
            @Override
            public void onRewardVideoCached() {
                // do nothing
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                listener.onVideoAdLoaded();
            }
        });
    }

    public void show(Activity activity) {
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(activity);
        } else {
            // Goes through the failure callback, as the listener has no separate show-failure
            // event.
            listener.onVideoAdFailed(AdErrorFormatter.format("Reward Video", "AD not ready now!"));
        }
    }

    public void release() {
        // Only drops the reference, so a following show reports not ready.
        rewardVideoAd = null;
    }
}
