/*
 * Base class that links the SDK service lifecycle to an ad plugin. When the service is initialised
 * it loads the platform's parameters and passes them to the plugin's own init. Every ad getter
 * returns null by default, so a subclass overrides only the formats it offers. Subclasses still
 * supply getAdPlatform, isSupport, init with configs, and destroy.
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
import com.zeus.ads.impl.manager.control.config.AdParamsConfig;
import com.zeus.core.impl.base.IService;

import java.util.Collections;
import java.util.Map;

/**
 * 广告插件的适配基类。插件是SDK的服务（服务列表 "ads"）：SDK创建它后用它平台的参数初始化。
 * 插件不提供的广告类型返回 null。
 */
public abstract class IAdPluginAdapter implements IAdPlugin, IService {

    @Override
    public void init(Context context) {
        // Params are looked up by getAdPlatform().name(), so getAdPlatform must return a platform
        // before init runs.
        Map<String, String> params = AdParamsConfig.getParams(getAdPlatform());
        // A missing or empty param gives null, which is replaced by Collections.emptyMap; that map
        // is immutable, so the plugin must treat configs as read-only.
        init(context, params == null ? Collections.<String, String>emptyMap() : params);
    }

    @Override
    public IBannerAd getBannerAd(Activity act, String posId) {
        // This is the default for every format; callers must handle a null result from each
        // getter.
        return null;
    }

    @Override
    public IBannerAd getNativeBannerAd(Activity act, String posId) {
        return null;
    }

    @Override
    public ISplashAd getSplashAd(Activity act, String posId, String title, String desc, String scene) {
        return null;
    }

    @Override
    public IInterstitialAd getInterstitialAd(Activity act, String posId) {
        return null;
    }

    @Override
    public IRewardVideoAd getRewardVideoAd(Activity act, String posId) {
        return null;
    }

    @Override
    public IFullScreenVideoAd getFullScreenVideoAd(Activity act, String posId) {
        return null;
    }

    @Override
    public INativeAd getNativeAd(Activity act, String posId) {
        return null;
    }
}
