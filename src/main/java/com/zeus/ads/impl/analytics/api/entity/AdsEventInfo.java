/*
 * Mutable record of one ad event, filled field by field and then passed to
 * ZeusAdsAnalytics.adEvent.
 */
package com.zeus.ads.impl.analytics.api.entity;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;

/**
 * 一条广告事件
 */
public class AdsEventInfo {
    public String eventName;
    public String scene;
    public AdType adType;
    public AdPlatform adPlat;
    public String adPosId;
    public String msg;
    public boolean isReward;
    public String adSourcePlat;
    public String adSourcePosId;
    public String adExtraPosId;
    public String adShowId;
    public boolean isBiddingAd;
    public String adSdkVersion;
    public String currency;
    public double revenue;
    public double ecpm;

    /**
     * Prints only name, scene, type, platform, position id, reward flag and message; the source,
     * show id, bidding, SDK version and revenue fields are left out.
     */
    @Override
    public String toString() {
        return "AdsEventInfo{eventName=" + eventName + ", scene=" + scene + ", adType=" + adType + ", adPlat=" + adPlat
                + ", adPosId=" + adPosId + ", isReward=" + isReward + ", msg=" + msg + "}";
    }
}
