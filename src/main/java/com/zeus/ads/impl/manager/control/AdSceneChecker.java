/*
 * Remote switch that decides whether an ad type may show in a given scene.
 */
package com.zeus.ads.impl.manager.control;

import android.text.TextUtils;

import com.zeus.ads.api.plugin.AdType;
import com.zeus.remoteconfig.manager.RemoteConfigManager;

/**
 * 场景开关：远程配置 "ad_<类型>_<场景>" 为 false 时该场景不展示此类广告
 */
public class AdSceneChecker {

    /**
     * A null or empty scene is always allowed. Otherwise INTERSTITIAL with scene "pause" gives the
     * key "ad_interstitial_pause"; if the key is absent the ad is allowed, and if it is present
     * the ad is allowed only when its boolean is true.
     */
    public static boolean canShowScene(AdType adType, String scene) {
        if (TextUtils.isEmpty(scene)) {
            return true;
        }
        String key = "ad_" + adType.name().toLowerCase() + "_" + scene;
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        return !config.containsKey(key) || config.getBoolean(key);
    }
}
