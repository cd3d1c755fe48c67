/*
 * Loads and shows a TouTiao splash ad into the container stored by AbstractSplashLoader. requestAd
 * fails early when either of two SDK classes is absent; otherwise it initialises the TouTiao
 * platform. initAndLoad then creates an ad-native object from the activity, and requestSplash asks
 * for one ad. A loaded ad's view replaces the container's contents, and its interaction callbacks
 * are mapped to validator events.
 */
package com.elvatix.adunion.platform.splash.channel;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.error.AdErrorFormatter;
import com.elvatix.adunion.init.AdPlatformInitializer;
import com.elvatix.adunion.platform.init.callback.InitCallback;
import com.elvatix.library.diagnostics.ClassChecker;
import com.elvatix.library.diagnostics.FileLogger;

public class TouTiaoSplashLoader extends AbstractSplashLoader {

    private static final String TAG = "e";

    /**
     * Set in initAndLoad on each successful init, just before requestSplash reads it.
     */
    private TTAdNative adNative = null;

    @Override
    protected void requestAd() {

        // Both the manager and the native interface must be present; the first missing one ends
        // the request with its own failure message.
        if (ClassChecker.isMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            validator.onSplashLoadFailed(AdErrorFormatter.format("Splash", AdErrorFormatter.format("com.bytedance.sdk.openadsdk.TTAdManager")));
            return;
        }
        if (ClassChecker.isMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            validator.onSplashLoadFailed(AdErrorFormatter.format("Splash", AdErrorFormatter.format("com.bytedance.sdk.openadsdk.TTAdNative")));
            return;
        }

        AdPlatformInitializer.initPlatform(Platforms.TOUTIAO, new InitCallback() {
            @Override
            public void onSuccess() {
                initAndLoad();
            }

            @Override
            public void onFailure() {
                validator.onSplashLoadFailed("TouTiao Channel SDK Init failed");
            }
        });
    }

    private void initAndLoad() {
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        FileLogger.logChain(TAG, "load unityId = " + position.positionId);
        requestSplash(container, position);
    }

    private void requestSplash(final ViewGroup container, final AdPosition position) {
        // The slot is keyed by the position id, asks for 1080 by 1920 images and allows deep
        // links.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.positionId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        // The trailing 3000 is the SDK load timeout in milliseconds; running past it calls
        // onTimeout rather than onError.
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @Override
            public void onError(int i, String s) {
                String result = AdErrorFormatter.format("Splash", i, s);
                FileLogger.logChain(TAG, result);
                validator.onSplashLoadFailed(result);
            }

            @Override
            public void onTimeout() {
                //当开屏广告加载超时会回调该接口，此时认为开屏被关闭，需要放行应用流程
                validator.onSplashDismissed();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad ends the load as a failure.
                if (ttSplashAd == null) {
                    validator.onSplashLoadFailed(AdErrorFormatter.format("Splash", "no ad"));
                    return;
                }
                View view = ttSplashAd.getSplashView();
                // The view is attached before the interaction listener is set, replacing whatever
                // the container held.
                container.removeAllViews();
                container.addView(view);
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        validator.onSplashClicked();
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        validator.onSplashExposure();
                    }

                    @Override
                    public void onAdSkip() {
                        validator.onSplashDismissed();
                    }

                    @Override
                    public void onAdTimeOver() {
                        validator.onSplashDismissed();
                    }
                });
            }
        }, 3000);
    }
}
