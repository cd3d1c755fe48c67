/*
 * Loads and shows one full-screen video ad from the Kuaishou SDK and passes its events on to the
 * shared listener wrapper. load records the caller's listener, position and orientation, then asks
 * AdPlatformInitializer to start the platform. Only on success does loadAd request an ad, keeping
 * the first one returned. Once an ad is held and enabled, show plays it, and closing it triggers
 * loadAd again so a fresh ad is ready for the next show. The stored position and orientation are
 * read by loadAd and buildPlayConfig, so load must run before either of them.
 */
package com.elvatix.adunion.fullscreen;

import android.app.Activity;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.error.AdErrorFormatter;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;
import com.elvatix.adunion.init.AdPlatformInitializer;
import com.elvatix.adunion.platform.init.callback.InitCallback;
import com.elvatix.library.diagnostics.ClassChecker;
import com.elvatix.library.diagnostics.FileLogger;

import java.util.List;

/**
 * Description: Ks Full-screen video proxy
 */
public class KuaishouFullScreenVideo extends FullScreenVideoBase {
    private AdPosition position;
    /**
     * The ad currently held. It is cleared at the start of each request and replaced by the first
     * ad of a successful batch, so show sees null while a request is running.
     */
    private KsFullScreenVideoAd fullScreenVideoAd;
    private Activity activity;
    /**
     * Passed to the SDK scene as is, and compared with 2 in buildPlayConfig.
     */
    private int orientation;

    @Override
    public void load(Activity activity, AdPosition position, int orientation, OnAuFullScreenVideoAdListener listener) {
        // The listener and position reach the wrapper before the class check, so even the
        // missing-class failure is delivered to the caller.
        listenerWrapper.setListener(listener);
        listenerWrapper.setAdPosition(position);
        // Stops here when the Kuaishou SDK class is not present; the fields below then keep their
        // earlier values.
        if (ClassChecker.isMissing("com.kwad.sdk.api.KsFullScreenVideoAd")) {
            String hint = AdErrorFormatter.formatMessage("Full Screen Video", AdErrorFormatter.classNotFound("com.kwad.sdk.api.KsFullScreenVideoAd"));
            listenerWrapper.onVideoAdFailed(hint);
            return;
        }
        this.position = position;
        this.activity = activity;
        this.orientation = orientation;
        FileLogger.logChain("KuaiShouFullScreenVideoAd", "load unityId = " + position.positionId);
        // If the platform already initialized successfully, onSuccess fires at once and the ad is
        // requested straight away.
        AdPlatformInitializer.initPlatform(Platforms.KUAISHOU, new InitCallback() {
            @Override
            public void onSuccess() {
                loadAd();
            }

            @Override
            public void onFailure() {
                listenerWrapper.onVideoAdFailed("KUAISHOU Channel SDK Init failed");
            }
        });
    }

    @Override
    protected void loadAd() {
        // Dropped first, so a failed request does not leave an ad from an earlier load available
        // to show.
        fullScreenVideoAd = null;
        // The position id must be a decimal number; a value such as "abc" makes Long.parseLong
        // throw NumberFormatException before any request is sent.
        KsScene scene = new KsScene.Builder(Long.parseLong(position.positionId))
                .screenOrientation(orientation).build();
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                listenerWrapper.onVideoAdFailed(AdErrorFormatter.formatError("Full Screen Video", code, msg));
            }

            @Override
            public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList) {
                // Only the first ad of the batch is kept; an empty or null list is reported as a
                // failure.
                if (adList != null && adList.size() > 0) {
                    fullScreenVideoAd = adList.get(0);
                    listenerWrapper.onVideoAdLoaded();
                    // The interaction listener is attached after the loaded callback, and only if
                    // the SDK reports the ad as enabled.
                    registerAdListener();
                } else {
                    listenerWrapper.onVideoAdFailed(AdErrorFormatter.formatError("Full Screen Video", -1, "no ad"));
                }
            }

            @Override
            public void onFullScreenVideoResult(List<KsFullScreenVideoAd> adList) {

            }
        });
    }

    private void registerAdListener() {
        if (fullScreenVideoAd != null && fullScreenVideoAd.isAdEnable()) {
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    listenerWrapper.onAdVideoBarClick();
                }

                @Override
                public void onPageDismiss() {
                    // The close is reported first, then a new request starts; loadAd clears the
                    // held ad synchronously, so the dismissed ad cannot be shown again.
                    listenerWrapper.onVideoAdClosed();
                    // restart
                    loadAd();
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    // The SDK's extra play-error value is passed on as the message text.
                    listenerWrapper.onVideoAdFailed(AdErrorFormatter.formatError("Full Screen Video", code, String.valueOf(extra)));
                }

                @Override
                public void onVideoPlayEnd() {
                    // false marks a video watched to the end; onSkippedVideo below passes true.
                    listenerWrapper.onVideoAdComplete(false);
                }

                @Override
                public void onVideoPlayStart() {
                    listenerWrapper.onVideoAdShow();
                }

                @Override
                public void onSkippedVideo() {
                    listenerWrapper.onVideoAdComplete(true);
                }
            });
        }
    }

    /**
     * Returns null for any orientation other than 2, so the SDK then receives no play config.
     */
    private KsVideoPlayConfig buildPlayConfig() {
        // 2 is landscape orientation
        if (orientation == 2) {
            return new KsVideoPlayConfig.Builder().showLandscape(true).build();
        }
        return null;
    }

    @Override
    public void show(Activity activity, AdPosition position) {
        if(fullScreenVideoAd != null && fullScreenVideoAd.isAdEnable()) {
            // Uses the activity passed to show, not the one stored by load.
            fullScreenVideoAd.showFullScreenVideoAd(activity, buildPlayConfig());
        } else {
            listenerWrapper.onVideoAdFailed("AD not ready now!");
        }

    }

}
