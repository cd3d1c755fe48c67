/*
 * Ordered field map for one ad event, which ZeusAnalyticsManager.adEvent sends as the event
 * object. The LinkedHashMap keeps keys in the order their setters are first called. Calling a
 * setter again replaces the value but keeps the key's first position. Fields whose setter is never
 * called are absent from the map.
 */
package com.zeus.analytics.impl.ifc.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ad event sent to the analytics server.
 */
public class AdEvent {
    public final Map<String, Object> data = new LinkedHashMap<>();

    public void setAdEvent(String adEvent) {
        data.put("adEvent", adEvent);
    }

    public void setAdScene(String adScene) {
        data.put("adScene", adScene);
    }

    public void setAdType(String adType) {
        data.put("adType", adType);
    }

    public void setAdPlat(String adPlat) {
        data.put("adPlat", adPlat);
    }

    public void setAdPosId(String adPosId) {
        data.put("adPosId", adPosId);
    }

    public void setAdSourcePlat(String adSourcePlat) {
        data.put("adSourcePlat", adSourcePlat);
    }

    public void setAdSourcePosId(String adSourcePosId) {
        data.put("adSourcePosId", adSourcePosId);
    }

    public void setAdExtraPosId(String adExtraPosId) {
        data.put("adExtraPosId", adExtraPosId);
    }

    public void setAdShowId(String adShowId) {
        data.put("adShowId", adShowId);
    }

    /**
     * Primitive values are boxed into the map, so the sent event holds a boolean or a number here
     * rather than a string.
     */
    public void setIsBiddingAd(boolean isBiddingAd) {
        data.put("isBiddingAd", isBiddingAd);
    }

    public void setAdSdkVersion(String adSdkVersion) {
        data.put("adSdkVersion", adSdkVersion);
    }

    public void setMsg(String msg) {
        data.put("msg", msg);
    }

    public void setCurrency(String currency) {
        data.put("currency", currency);
    }

    public void setRevenue(double revenue) {
        data.put("revenue", revenue);
    }

    public void setEcpm(double ecpm) {
        data.put("ecpm", ecpm);
    }
}
