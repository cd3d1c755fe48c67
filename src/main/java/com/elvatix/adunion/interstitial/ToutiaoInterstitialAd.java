/*
 * Loads and shows one Toutiao express interstitial. load checks that the Toutiao SDK classes
 * exist, initializes the platform, and only on success requests one ad. The received ad is kept in
 * expressAd and rendered, and it is reported as loaded only once rendering succeeds. show displays
 * the kept ad and destroy releases it, with every outcome going to the listener saved by the
 * latest load.
 */
package com.elvatix.adunion.interstitial;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.error.AdErrorFormatter;
import com.elvatix.adunion.init.AdPlatformInitializer;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;
import com.elvatix.adunion.platform.init.callback.InitCallback;
import com.elvatix.library.diagnostics.ClassChecker;
import com.elvatix.library.diagnostics.FileLogger;

import java.util.List;

/**
 * Description: TT express interstitial
 */
public class ToutiaoInterstitialAd {
    private static final String TAG = "f";
    /**
     * Set as soon as an ad arrives, before rendering finishes; cleared only by destroy.
     */
    private TTNativeExpressAd expressAd;
    private OnAuInterstitialAdListener listener;

    public void load(final Activity activity, final AdPosition position, OnAuInterstitialAdListener listener) {
        // Saved first because every later callback reads this field; the listener must be
        // non-null, since the missing-class branch calls it directly.
        this.listener = listener;
        // Without the SDK classes no request can be built, so the failure is reported at once and
        // init is skipped.
        if (ClassChecker.isMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            listener.onInterstitialLoadFailed(AdErrorFormatter.format("Interstitial", AdErrorFormatter.format("com.bytedance.sdk.openadsdk.TTAdNative")));
            return;
        }
        AdPlatformInitializer.initPlatform(Platforms.TOUTIAO, new InitCallback() {
            @Override
            public void onSuccess() {
                requestAd(activity, position);
            }

            @Override
            public void onFailure() {
                // Reads the field, not the parameter, so an init failure goes to the listener of
                // the most recent load.
                ToutiaoInterstitialAd.this.listener.onInterstitialLoadFailed("TOUTIAO Channel SDK Init failed");
            }
        });
    }

    private void requestAd(Activity activity, AdPosition position) {
        FileLogger.logChain(TAG, "load unityId = " + position.positionId);
        // Asks for one ad with a 300 by 300 express view size and deep links allowed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 300)
                .build();
        TTAdSdk.getAdManager().createAdNative(activity).loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onInterstitialLoadFailed(AdErrorFormatter.format("Interstitial", code, message));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    listener.onInterstitialLoadFailed(AdErrorFormatter.format("Interstitial", "no ad"));
                    return;
                }
                expressAd = ads.get(0);
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        listener.onInterstitialClosed();
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        listener.onInterstitialClicked();
                    }

                    // Left empty because the interstitial listener has no show event to forward.
                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // A render failure is reported as a load failure, since loaded is sent
                        // only after rendering.
                        listener.onInterstitialLoadFailed(AdErrorFormatter.format("Interstitial", code, msg));
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        listener.onInterstitialLoaded();
                    }
                });
                expressAd.render();
            }
        });
    }

    public void show(Activity activity) {
        // Checks only that an ad was received, so a call between arrival and render success still
        // tries to show it.
        if (expressAd != null) {
            expressAd.showInteractionExpressAd(activity);
        } else {
            // With no ad, or after destroy, the problem goes through the load-failure callback,
            // because the listener has no show-failure event.
            listener.onInterstitialLoadFailed(AdErrorFormatter.format("Interstitial", "AD not ready now!"));
        }
    }

    public void destroy() {
        // Nulling after destroy makes a later show report not ready instead of using a released
        // ad.
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }
}
