/*
 * Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api: only the members the ad union calls.
 * It fetches nothing: once inited with an app id, a load for a position id is answered with a plain view; else with no ad.
 */
package com.kwad.sdk.api;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class KsLoadManager {

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoResult(List<KsFullScreenVideoAd> ads);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    private static final int NO_AD = 40003;
    private final Context context;

    KsLoadManager(Context context) {
        this.context = context;
    }

    public void loadConfigFeedAd(final KsScene scene, final FeedAdListener listener) {
        KsAdSDK.MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Fill here rests only on a positive position id, where the SDK asks its server
                // and may find no ad.
                if (scene.posId > 0) {
                    listener.onFeedAdLoad(Collections.singletonList(new KsFeedAd()));
                } else {
                    listener.onError(NO_AD, "no ad");
                }
            }
        });
    }

    public void loadFullScreenVideoAd(final KsScene scene, final FullScreenVideoAdListener listener) {
        KsAdSDK.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (scene.posId > 0) {
                    List<KsFullScreenVideoAd> ads = Collections.singletonList(new KsFullScreenVideoAd());
                    listener.onFullScreenVideoResult(ads);
                    listener.onFullScreenVideoAdLoad(ads);
                } else {
                    listener.onError(NO_AD, "no ad");
                }
            }
        });
    }

    public void loadSplashScreenAd(final KsScene scene, final SplashScreenAdListener listener) {
        KsAdSDK.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (scene.posId > 0) {
                    // The count is always 1 here, not the number the SDK's server returned.
                    listener.onRequestResult(1);
                    listener.onSplashScreenAdLoad(new KsSplashScreenAd());
                } else {
                    listener.onError(NO_AD, "no ad");
                }
            }
        });
    }
}
