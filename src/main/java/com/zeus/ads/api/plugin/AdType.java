/*
 * Ad formats a plugin can declare through isSupport; AdSceneChecker lowercases the name to build
 * its scene switch keys.
 */
package com.zeus.ads.api.plugin;

/**
 * 广告类型
 */
public enum AdType {
    SPLASH,
    NATIVE_SPLASH,
    BANNER,
    NATIVE_BANNER,
    INTERSTITIAL,
    NATIVE_INTERSTITIAL,
    FULLSCREEN_VIDEO,
    /* 激励视频 */
    VIDEO,
    NATIVE,
    NATIVE_ICON,
    EXIT
}
