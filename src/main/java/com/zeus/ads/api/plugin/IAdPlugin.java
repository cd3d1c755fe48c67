/*
 * Interface an ad platform plugin implements. The plugin reports its platform and the formats it
 * supports, is initialised with the application context and that platform's config map, and then
 * builds ad objects for a position id. AdStateController reads the platform value and filters
 * plugins by isSupport.
 */
package com.zeus.ads.api.plugin;

import android.app.Activity;
import android.content.Context;

import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.splash.ISplashAd;

import java.util.Map;

/**
 * 广告插件：一个广告平台，按广告位创建各类广告
 */
public interface IAdPlugin {
    AdPlatform getAdPlatform();

    /**
     * A plugin that returns false here is left out of AdStateController.getPlugins(AdType), so
     * isNativeEnabled does not count it for that type.
     */
    boolean isSupport(AdType adType);

    /**
     * IAdPluginAdapter calls this with the map from AdParamsConfig, or with an empty map when no
     * params exist, so configs is not null on that path.
     */
    void init(Context application, Map<String, String> configs);

    void destroy();

    IBannerAd getBannerAd(Activity act, String posId);

    IBannerAd getNativeBannerAd(Activity act, String posId);

    ISplashAd getSplashAd(Activity act, String posId, String title, String desc, String scene);

    IInterstitialAd getInterstitialAd(Activity act, String posId);

    IRewardVideoAd getRewardVideoAd(Activity act, String posId);

    IFullScreenVideoAd getFullScreenVideoAd(Activity act, String posId);

    INativeAd getNativeAd(Activity act, String posId);
}
