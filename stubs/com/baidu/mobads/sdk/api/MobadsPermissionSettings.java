/*
 * Stand-in for the Baidu ad SDK, com.baidu.mobads.sdk.api: only the members the ad union calls.
 * It fetches nothing: once inited with an app sid, a splash for a place id is a plain view; else no ad.
 */
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {
    private static boolean sLimitPersonalAds;

    public static void setLimitPersonalAds(boolean limit) {
        sLimitPersonalAds = limit;
    }

    public static boolean getLimitPersonalAdsStatus() {
        return sLimitPersonalAds;
    }
}
