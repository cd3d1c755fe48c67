/*
 * Decides whether ads may run at all. Plugins are not stored here: each call reads the "ads"
 * service list again, so a service registered later is seen at once. The no-ad state comes from
 * two places, a flag for this session and a cached flag that is saved, and either one turns ads
 * off. The banner and native checks add their own conditions on top of isAdAvailable.
 */
package com.zeus.ads.impl.manager.control;

import android.text.TextUtils;

import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.impl.manager.monitor.AdFrequencyGuard;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.core.impl.utils.ParamsUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.manager.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告状态：SDK创建的广告插件（服务列表 "ads"），免广告状态
 */
public class AdStateController {
    private static final String TAG = "AdStateController";
    /**
     * No-ad flag for this session. It is false when the process starts and is changed only through
     * setNoAd.
     */
    private static boolean sNoAd;

    /**
     * 把使用的广告平台告诉远程配置（条件 AD_PLATFORM）
     */
    public static void init() {
        // Platform values are joined with commas, so two plugins give "m4399,uc"; with no plugins
        // an empty string is sent.
        StringBuilder platforms = new StringBuilder();
        for (IAdPlugin plugin : getPlugins()) {
            if (platforms.length() > 0) {
                platforms.append(',');
            }
            platforms.append(plugin.getAdPlatform().getValue());
        }
        LogUtils.d(TAG, "[init] ad platforms=" + platforms);
        RemoteConfigManager.getInstance().setAdPlatform(platforms.toString());
    }

    public static List<IAdPlugin> getPlugins() {
        List<IAdPlugin> plugins = new ArrayList<>();
        List services = ServiceManager.getInstance().getServiceList("ads");
        if (services != null) {
            // Entries that are not IAdPlugin are skipped, and a missing list gives an empty result
            // rather than null.
            for (Object service : services) {
                if (service instanceof IAdPlugin) {
                    plugins.add((IAdPlugin) service);
                }
            }
        }
        return plugins;
    }

    public static List<IAdPlugin> getPlugins(AdType adType) {
        List<IAdPlugin> list = new ArrayList<>();
        for (IAdPlugin plugin : getPlugins()) {
            if (plugin.isSupport(adType)) {
                list.add(plugin);
            }
        }
        return list;
    }

    /**
     * @param isNoAdAmount 因累充达到免广告金额，保存下来以后一直免广告
     */
    public static void setNoAd(boolean noAd, boolean isNoAdAmount) {
        LogUtils.d(TAG, "[set no ad] " + noAd + ", isNoAdAmount=" + isNoAdAmount);
        // The session flag always changes, but the cache is written only in the amount case. So
        // setNoAd(true, false) lasts until restart, setNoAd(true, true) is remembered across
        // restarts, and only setNoAd(false, true) clears the cached value.
        sNoAd = noAd;
        if (isNoAdAmount) {
            ZeusCache.getInstance().saveBoolean("ads_is_no_ad", noAd);
        }
    }

    /**
     * 免广告的累充金额（元），SDK参数 "NoAdAmount"，没有时为0
     */
    public static float getNoAdAmount() {
        String amount = ParamsUtils.getString("NoAdAmount");
        // An empty value gives 0, and "30" gives 30.0; a value that is not a number makes
        // parseFloat throw NumberFormatException.
        return TextUtils.isEmpty(amount) ? 0 : Float.parseFloat(amount);
    }

    public static boolean isAdAvailable() {
        // The conditions are checked left to right, so the service list is read only when neither
        // no-ad flag is set.
        return !sNoAd && !ZeusCache.getInstance().getBoolean("ads_is_no_ad") && !getPlugins().isEmpty();
    }

    public static boolean isBannerEnabled() {
        return isAdAvailable() && !AdFrequencyGuard.isBlocked();
    }

    public static boolean isNativeEnabled(AdType adType) {
        return isAdAvailable() && !getPlugins(adType).isEmpty();
    }
}
