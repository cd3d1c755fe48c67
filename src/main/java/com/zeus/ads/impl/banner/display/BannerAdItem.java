/*
 * One entry in the banner display queue. It pairs the platform and position id with the banner
 * object created for them.
 */
package com.zeus.ads.impl.banner.display;

import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.plugin.AdPlatform;

/**
 * banner 展示队列中的一项
 */
class BannerAdItem {
    private AdPlatform platform;
    private String posId;
    private IBannerAd ad;

    AdPlatform getPlatform() {
        return platform;
    }

    void setPlatform(AdPlatform platform) {
        this.platform = platform;
    }

    void setPosId(String posId) {
        this.posId = posId;
    }

    IBannerAd getAd() {
        return ad;
    }

    void setAd(IBannerAd ad) {
        this.ad = ad;
    }
}
