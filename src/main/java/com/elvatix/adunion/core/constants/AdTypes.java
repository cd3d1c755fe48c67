/*
 * String keys for each ad type, matching the adType used to look up position configs.
 */
package com.elvatix.adunion.core.constants;

/**
 * 配置中adInfo的广告类型
 */
public class AdTypes {
    public static final String SPLASH = "splash";
    public static final String BANNER = "banner";
    public static final String INTERSTITIAL = "interstitial";
    public static final String NATIVE = "native";
    public static final String REWARD_VIDEO = "rewardVideo";
    public static final String FULL_SCREEN_VIDEO = "fullScreenVideo";

    /**
     * Builds a new array on each call, so a caller may change it without affecting others.
     */
    public static String[] getAll() {
        return new String[]{SPLASH, BANNER, INTERSTITIAL, NATIVE, REWARD_VIDEO, FULL_SCREEN_VIDEO};
    }
}
