/*
 * Loads and shows a Toutiao full-screen video ad, forwarding the SDK's events to the inherited
 * listener wrapper. loadAd checks that the SDK classes exist and has AdPlatformInitializer start
 * the platform. On success, requestAd builds an ad slot from the inherited position, orientation
 * and context. The ad is kept as soon as the SDK returns it, but the caller is told it loaded only
 * once the SDK reports its media cached. show plays the held ad, and closing it queues a fresh
 * loadAd so the next show has a new ad.
 */
package com.elvatix.adunion.fullscreen;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.error.AdErrorFormatter;
import com.elvatix.adunion.init.AdPlatformInitializer;
import com.elvatix.adunion.platform.init.callback.InitCallback;
import com.elvatix.library.diagnostics.ClassChecker;
import com.elvatix.library.diagnostics.FileLogger;
import com.elvatix.library.diagnostics.ThreadUtils;

/**
 * Description: TT Full-screen video proxy
 */
public class ToutiaoFullScreenVideo extends FullScreenVideoBase {
    private static final String TAG = "f";
    private TTAdNative adNative;
    /**
     * Set by the load callback and kept until a later load returns another ad; show only checks it
     * for null.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;

    /**
     * Loading full-screen video ads
     */
    @Override
    protected void loadAd() {
        // Fail if the Toutiao SDK classes are missing.
        if (ClassChecker.isMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            // Each missing class stops the load with its own message naming that class, before any
            // platform initialization.
            String hint = AdErrorFormatter.formatMessage("Full Screen Video",
                    AdErrorFormatter.classNotFound("com.bytedance.sdk.openadsdk.TTAdManager"));
            listenerWrapper.onVideoAdFailed(hint);
            return;
        }
        if (ClassChecker.isMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            String hint = AdErrorFormatter.formatMessage("Full Screen Video",
                    AdErrorFormatter.classNotFound("com.bytedance.sdk.openadsdk.TTAdNative"));
            listenerWrapper.onVideoAdFailed(hint);
            return;
        }
        // Start initialization
        AdPlatformInitializer.initPlatform(Platforms.TOUTIAO, new InitCallback() {
            @Override
            public void onSuccess() {
                requestAd();
            }

            @Override
            public void onFailure() {
                listenerWrapper.onVideoAdFailed("TOUTIAO Channel SDK Init failed");
            }
        });
    }

    private void requestAd() {
        // A new native loader is created from the inherited context for every request.
        adNative = TTAdSdk.getAdManager().createAdNative(context);
        FileLogger.logChain(TAG, "load unityId = " + position.positionId);
        // Built from the inherited position and orientation, which must be set before loadAd runs;
        // 1080 by 1920 is passed to the SDK as the accepted image size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.positionId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                String message = AdErrorFormatter.formatError("Full Screen Video", i, s);
                FileLogger.logChain(TAG, message);
                listenerWrapper.onVideoAdFailed(message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // The ad is stored here, but onVideoAdLoaded is sent only from the cached callback
                // below.
                fullScreenVideoAd = ttFullScreenVideoAd;
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        listenerWrapper.onVideoAdShow();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        listenerWrapper.onAdVideoBarClick();
                    }

                    @Override
                    public void onAdClose() {
                        listenerWrapper.onVideoAdClosed();
                        // restart
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                loadAd();
                            }
                        });
                    }

                    @Override
                    public void onVideoComplete() {
                        // false means the video played to the end; a skip reports true.
                        listenerWrapper.onVideoAdComplete(false);
                    }

                    @Override
                    public void onSkippedVideo() {
                        listenerWrapper.onVideoAdComplete(true);
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // Only this overload reports the load to the caller; the no-argument overload
                // below is ignored.
                listenerWrapper.onVideoAdLoaded();
            }

            @Override
            public void onFullScreenVideoCached() {
                // do nothing
            }
        });
    }

    @Override
    public void show(Activity activity, AdPosition position) {
        // The held ad is shown with the gift-bonus scene constant and a null third argument; with
        // no ad, the caller gets a formatted not-ready failure.
        if(fullScreenVideoAd != null){
            //展示广告，并传入广告展示的场景
            fullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        } else {
            String message = AdErrorFormatter.formatMessage("Full Screen Video","AD not ready now!");
            listenerWrapper.onVideoAdFailed(message);
        }

    }


}
