/*
 * Loads and shows a Kuaishou splash ad without the shared base class, so it does its own listener
 * null checks and has no cooldown check. loadSplash stores the activity, listener and position,
 * fails early when the SDK class is absent, and otherwise initialises the Kuaishou platform. On
 * success, loadAd requests one splash ad for the position. showAd then turns the returned ad into
 * a view that fills the container, forwarding click, show, end, skip and error callbacks to the
 * listener.
 */
package com.elvatix.adunion.platform.splash.channel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.SplashAdExtraData;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.error.AdErrorFormatter;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.adunion.init.AdPlatformInitializer;
import com.elvatix.adunion.platform.init.callback.InitCallback;
import com.elvatix.adunion.splash.api.SplashAdLoader;
import com.elvatix.library.diagnostics.ClassChecker;
import com.elvatix.library.diagnostics.FileLogger;
import com.elvatix.library.diagnostics.ListenerGuard;

public class KuaishouSplashLoader implements SplashAdLoader {
    private static final String TAG = "d";
    /**
     * These fields hold the arguments of the latest loadSplash call, and the load and show
     * callbacks read them when they fire. A later call on the same instance therefore changes
     * which listener and activity those callbacks use.
     */
    private OnAuSplashAdListener listener;
    private Activity activity;
    private AdPosition position;

    @Override
    public void loadSplash(final Activity activity, final ViewGroup container, AdPosition adPosition, final OnAuSplashAdListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.position = adPosition;

        if (ClassChecker.isMissing("com.kwad.sdk.api.KsSplashScreenAd")) {
            if (null != listener) {
                listener.onSplashLoadFailed(AdErrorFormatter.format("Splash", AdErrorFormatter.format("com.kwad.sdk.api.KsSplashScreenAd")));
            }
            return;
        }

        AdPlatformInitializer.initPlatform(Platforms.KUAISHOU, new InitCallback() {
            @Override
            public void onSuccess() {
                loadAd(container);
            }

            @Override
            public void onFailure() {
                // This callback captures the listener parameter of loadSplash rather than the
                // field.
                if (ListenerGuard.isPresent(listener)) {
                    listener.onSplashLoadFailed("Kuaishou Channel SDK Init failed");
                }
            }
        });

    }

    private void loadAd(final ViewGroup container) {
        FileLogger.logChain(TAG, "load unityId = " + position.positionId);
        SplashAdExtraData splashAdExtraData = new SplashAdExtraData();
        // Shake interaction is turned off through the extra data attached to the scene.
        splashAdExtraData.setDisableShakeStatus(true);
        // The position id must be a decimal number: an id such as "12345" becomes 12345L, while a
        // non-numeric id makes Long.parseLong throw before any request.
        final KsScene scene = new KsScene.Builder(Long.parseLong(position.positionId)).setSplashExtraData(splashAdExtraData).build();
        // When the SDK returns no load manager, no request is sent and the listener hears nothing.
        if (KsAdSDK.getLoadManager() != null) {
            KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {

                @Override
                public void onError(int code, String message) {
                    if (ListenerGuard.isPresent(listener)) {
                        listener.onSplashLoadFailed(AdErrorFormatter.format("Splash", code, message));
                    }
                }


                @Override
                public void onRequestResult(int adNumber) {

                }

                //开屏 返回广告加载结果
                @Override
                public void onSplashScreenAdLoad(final KsSplashScreenAd splashScreenAd) {
                    showAd(container, splashScreenAd);
                }
            });
        }
    }

    private void showAd(final ViewGroup container, KsSplashScreenAd splashScreenAd) {

        // The view and its interaction listener are built before the activity check, so a
        // finishing activity still gets a view created but never attached.
        View mSplashView = splashScreenAd.getView(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {

            @Override
            public void onAdClicked() {
                // 开屏广告点击回调
                if (ListenerGuard.isPresent(listener)) {
                    listener.onSplashClicked();
                }
            }

            @Override
            public void onAdShowEnd() {
                // 开屏广告结束回调
                FileLogger.info(TAG, "开屏广告显示结束");
                if (ListenerGuard.isPresent(listener)) {
                    listener.onSplashDismissed();
                }
            }

            @Override
            public void onAdShowError(int code, String extra) {
                // 开屏广告出错回调
                if (ListenerGuard.isPresent(listener)) {
                    listener.onSplashLoadFailed(AdErrorFormatter.format("Splash", code, extra));
                }
            }

            @Override
            public void onAdShowStart() {
                // 开屏广告正式开始展示回调
                if (ListenerGuard.isPresent(listener)) {
                    listener.onSplashExposure();
                }
            }

            @Override
            public void onSkippedAd() {
                // 开屏广告点击跳过回调
                if (ListenerGuard.isPresent(listener)) {
                    listener.onSplashDismissed();
                }
            }


            @Override
            public void onDownloadTipsDialogCancel() {

            }

            @Override
            public void onDownloadTipsDialogDismiss() {

            }

            @Override
            public void onDownloadTipsDialogShow() {

            }
        });

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Earlier content is cleared so the splash view is the container's only child, laid out to
        // match the parent in both directions.
        container.removeAllViews();

        mSplashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(mSplashView);
    }

}
