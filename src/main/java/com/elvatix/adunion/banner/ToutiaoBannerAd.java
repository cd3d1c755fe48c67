/*
 * Loads one express banner from the TT SDK for a TOUTIAO position and reports it through
 * OnAuBannerAdListener. load() first checks that the TT class is present, then initializes the
 * TOUTIAO platform, and builds the request only if init succeeds. The loaded ad is rendered, and
 * its view reaches the caller only when rendering succeeds. Every failure path, from init to
 * render, ends in onBannerFailed.
 */
package com.elvatix.adunion.banner;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.error.AdErrorFormatter;
import com.elvatix.adunion.init.AdPlatformInitializer;
import com.elvatix.adunion.listener.OnAuBannerAdListener;
import com.elvatix.adunion.platform.init.callback.InitCallback;
import com.elvatix.library.diagnostics.ClassChecker;
import com.elvatix.library.diagnostics.FileLogger;

import java.util.List;

/**
 * Description: TT express banner
 */
public class ToutiaoBannerAd {
    private static final String TAG = "f";

    public void load(final Activity activity, final AdPosition position, final OnAuBannerAdListener listener) {
        // When this reports the class missing, the caller gets "Banner ad load failed: can not
        // find the class: com.bytedance.sdk.openadsdk.TTAdNative" and no init is attempted.
        if (ClassChecker.isMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            listener.onBannerFailed(AdErrorFormatter.format("Banner", AdErrorFormatter.format("com.bytedance.sdk.openadsdk.TTAdNative")));
            return;
        }
        AdPlatformInitializer.initPlatform(Platforms.TOUTIAO, new InitCallback() {
            @Override
            public void onSuccess() {
                // The ad request waits until platform init reports success.
                requestAd(activity, position, listener);
            }

            @Override
            public void onFailure() {
                listener.onBannerFailed("TOUTIAO Channel SDK Init failed");
            }
        });
    }

    private void requestAd(final Activity activity, AdPosition position, final OnAuBannerAdListener listener) {
        FileLogger.logChain(TAG, "load unityId = " + position.positionId);
        // Requests a single ad with deep-link support at an accepted express size of 600 by 90.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(600, 90)
                .build();
        TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onBannerFailed(AdErrorFormatter.format("Banner", code, message));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is reported as "Banner ad load failed: no ad".
                if (ads == null || ads.isEmpty()) {
                    listener.onBannerFailed(AdErrorFormatter.format("Banner", "no ad"));
                    return;
                }
                // Only the first entry is used, matching the ad count of one requested.
                TTNativeExpressAd expressAd = ads.get(0);
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        listener.onBannerClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        listener.onBannerFailed(AdErrorFormatter.format("Banner", code, msg));
                    }

                    // The view reaches the caller only once render() succeeds, not when the ad
                    // list arrives.
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        listener.onBannerLoaded(view);
                    }
                });
                // Picking any dislike option counts as closing the banner; cancelling or showing
                // the dialog does nothing.
                expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        listener.onBannerClosed();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onShow() {
                    }
                });
                // Called only after both listeners are attached, so render success or failure has
                // a listener to reach.
                expressAd.render();
            }
        });
    }
}
