/*
 * Entry point the game uses for ads. Each load method creates its ad once, through the first
 * plugin that supports that type and the position id configured for the plugin's platform, and
 * caches it in a field for later loads. Show methods check the cached ad and whether the type may
 * show in that scene, then attach the listener and display it. A splash is created fresh on every
 * show, banners are handed to BannerAdManager, and failures reach the listener with a single code.
 */
package com.zeus.ads.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zeus.ads.api.banner.BannerGravity;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.ads.api.splash.ISplashAdListener;
import com.zeus.ads.impl.api.ZeusAdsDebugLog;
import com.zeus.ads.impl.banner.display.BannerAdManager;
import com.zeus.ads.impl.manager.AdManager;
import com.zeus.ads.impl.manager.control.AdSceneChecker;
import com.zeus.ads.impl.manager.control.AdStateController;
import com.zeus.ads.impl.manager.control.config.AdParamsConfig;
import com.zeus.core.impl.ZeusSDK;

import java.util.Map;

/**
 * 游戏调用的广告接口，经SDK创建的广告插件展示广告
 */
public class ZeusAds {
    /**
     * The one error code used whenever an ad cannot be created, loaded or shown.
     */
    private static final int CODE_CANNOT_SHOW = 1302;
    private static ZeusAds sInstance;

    /**
     * Created by the first successful load and never cleared here, so later loads and shows use
     * the same object.
     */
    private IInterstitialAd mInterstitialAd;
    private IRewardVideoAd mRewardVideoAd;
    private IFullScreenVideoAd mFullScreenVideoAd;
    private INativeAd mNativeAd;

    private ZeusAds() {
    }

    public static synchronized ZeusAds getInstance() {
        if (sInstance == null) {
            sInstance = new ZeusAds();
        }
        return sInstance;
    }

    public Context getContext() {
        return ZeusSDK.getInstance().getContext();
    }

    /**
     * 开屏广告，展示在 container 中
     */
    public void showSplash(Activity activity, ViewGroup container, int timeOut, String scene, ISplashAdListener listener) {
        ZeusAdsDebugLog.callShow(AdType.SPLASH, scene);
        // Registers the activity with AdManager before the plugin lookup.
        AdManager.getInstance().onActivityInit(activity);
        IAdPlugin plugin = plugin(AdType.SPLASH, scene);
        String posId = posId(plugin, "splashPosId");
        // plugin returns null when splash cannot show in this scene or no plugin supports it;
        // posId is then null and no ad is made.
        ISplashAd ad = posId == null ? null : plugin.getSplashAd(activity, posId, null, null, scene);
        if (ad == null) {
            // The listener is called without a null check, so it must be set.
            listener.onAdError(CODE_CANNOT_SHOW, "不能展示开屏广告");
            ZeusAdsDebugLog.onFailed(AdType.SPLASH, scene, CODE_CANNOT_SHOW, "不能展示开屏广告");
            return;
        }
        ad.setAdListener(listener);
        ad.show(activity, container, timeOut, scene);
    }

    public void showBanner(Activity activity, BannerGravity gravity, String scene, IBannerAdListener listener) {
        // Banner display and its listener are handled by BannerAdManager, which also does the
        // hiding.
        AdManager.getInstance().onActivityInit(activity);
        BannerAdManager.getInstance().setAdListener(listener);
        BannerAdManager.getInstance().show(activity, gravity, scene);
    }

    public void hideBanner() {
        BannerAdManager.getInstance().hide();
    }

    public void loadInterstitial(Activity activity, OnAdLoadListener listener) {
        // A null field means no ad yet; if creation fails, for example because the type cannot
        // show right now, the next call tries again.
        if (mInterstitialAd == null) {
            IAdPlugin plugin = plugin(AdType.INTERSTITIAL, null);
            String posId = posId(plugin, "interstitialPosId");
            // Looked up with a null scene, so the scene check here is for no particular scene.
            mInterstitialAd = posId == null ? null : plugin.getInterstitialAd(activity, posId);
        }
        load(mInterstitialAd, listener, AdType.INTERSTITIAL);
    }

    /**
     * @param isReward 奖励插屏：点击广告才发放奖励（onAdReward）
     */
    public void showInterstitial(Activity activity, String scene, boolean isReward, IInterstitialAdListener listener) {
        ZeusAdsDebugLog.callShow(AdType.INTERSTITIAL, scene);
        // Checked again at show time with the real scene, since the ad may have been created under
        // other conditions.
        if (mInterstitialAd == null || !canShow(AdType.INTERSTITIAL, scene)) {
            listener.onAdError(CODE_CANNOT_SHOW, "不能展示插屏广告");
            return;
        }
        mInterstitialAd.setAdListener(listener);
        mInterstitialAd.show(activity, scene, isReward);
    }

    public void loadRewardVideo(Activity activity, OnAdLoadListener listener) {
        if (mRewardVideoAd == null) {
            // Uses firstPlugin directly, skipping the availability and scene checks, so a reward
            // video is created even when other ads are turned off.
            IAdPlugin plugin = firstPlugin(AdType.VIDEO);
            String posId = posId(plugin, "videoPosId");
            mRewardVideoAd = posId == null ? null : plugin.getRewardVideoAd(activity, posId);
        }
        load(mRewardVideoAd, listener, AdType.VIDEO);
    }

    public boolean isRewardVideoReady() {
        // Readiness is decided by the ad object; false when none was created.
        return mRewardVideoAd != null && mRewardVideoAd.isReady();
    }

    /**
     * 激励视频不受免广告影响；看完视频回调 onAdReward
     */
    public void showRewardVideo(Activity activity, String scene, IRewardVideoAdListener listener) {
        ZeusAdsDebugLog.callShow(AdType.VIDEO, scene);
        // Only a missing ad stops a reward video; the scene checks are not applied.
        if (mRewardVideoAd == null) {
            listener.onAdError(CODE_CANNOT_SHOW, "不能展示激励视频");
            return;
        }
        mRewardVideoAd.setAdListener(listener);
        mRewardVideoAd.show(activity, scene);
    }

    public void loadFullScreenVideo(Activity activity, OnAdLoadListener listener) {
        if (mFullScreenVideoAd == null) {
            IAdPlugin plugin = plugin(AdType.FULLSCREEN_VIDEO, null);
            String posId = posId(plugin, "fullScreenVideoPosId");
            mFullScreenVideoAd = posId == null ? null : plugin.getFullScreenVideoAd(activity, posId);
        }
        load(mFullScreenVideoAd, listener, AdType.FULLSCREEN_VIDEO);
    }

    public void showFullScreenVideo(Activity activity, String scene, IFullScreenVideoAdListener listener) {
        ZeusAdsDebugLog.callShow(AdType.FULLSCREEN_VIDEO, scene);
        if (mFullScreenVideoAd == null || !canShow(AdType.FULLSCREEN_VIDEO, scene)) {
            listener.onAdError(CODE_CANNOT_SHOW, "不能展示全屏视频广告");
            return;
        }
        mFullScreenVideoAd.setAdListener(listener);
        mFullScreenVideoAd.show(activity, scene);
    }

    public void loadNative(Activity activity, OnAdLoadListener listener) {
        if (mNativeAd == null) {
            IAdPlugin plugin = plugin(AdType.NATIVE, null);
            String posId = posId(plugin, "nativePosId");
            mNativeAd = posId == null ? null : plugin.getNativeAd(activity, posId);
        }
        load(mNativeAd, listener, AdType.NATIVE);
    }

    public void showNative(Activity activity, ViewGroup container, String scene, INativeAdListener listener) {
        ZeusAdsDebugLog.callShow(AdType.NATIVE, scene);
        if (mNativeAd == null || !canShow(AdType.NATIVE, scene)) {
            listener.onAdError(CODE_CANNOT_SHOW, "不能展示原生广告");
            return;
        }
        mNativeAd.setAdListener(listener);
        mNativeAd.show(activity, container, scene);
    }

    private static boolean canShow(AdType adType, String scene) {
        // Both the global availability check and the per-scene check must pass.
        return AdStateController.isAdAvailable() && AdSceneChecker.canShowScene(adType, scene);
    }

    /**
     * 能展示时第一个支持该类广告的插件
     */
    private static IAdPlugin plugin(AdType adType, String scene) {
        // Returns null when the type cannot show in the scene, which stops ad creation in every
        // caller.
        return canShow(adType, scene) ? firstPlugin(adType) : null;
    }

    private static IAdPlugin firstPlugin(AdType adType) {
        java.util.List<IAdPlugin> plugins = AdStateController.getPlugins(adType);
        // Only the first plugin in the list is used; an empty list gives null.
        return plugins.isEmpty() ? null : plugins.get(0);
    }

    private static String posId(IAdPlugin plugin, String key) {
        if (plugin == null) {
            return null;
        }
        // Parameters are looked up by the plugin's platform; a missing map, a missing key or an
        // empty value all give null.
        Map<String, String> params = AdParamsConfig.getParams(plugin.getAdPlatform());
        String posId = params == null ? null : params.get(key);
        return TextUtils.isEmpty(posId) ? null : posId;
    }

    /**
     * Dispatches on the ad's interface type; a null ad fails at once when a listener is given, and
     * an object of none of these types is ignored.
     */
    private static void load(Object ad, OnAdLoadListener listener, AdType adType) {
        // The request is logged before the null check, so failed attempts are logged too.
        ZeusAdsDebugLog.onRequest(adType, null);
        if (ad == null) {
            if (listener != null) {
                listener.onAdError(CODE_CANNOT_SHOW, "不能加载广告 " + adType);
            }
        } else if (ad instanceof IInterstitialAd) {
            ((IInterstitialAd) ad).load(listener);
        } else if (ad instanceof IRewardVideoAd) {
            ((IRewardVideoAd) ad).load(listener);
        } else if (ad instanceof IFullScreenVideoAd) {
            ((IFullScreenVideoAd) ad).load(listener);
        } else if (ad instanceof INativeAd) {
            ((INativeAd) ad).load(listener);
        }
    }
}
