/*
 * Debug trace of an ad's path: the game's show call, then request, load, show and click, or a
 * failure. Every line is tagged ZeusAdsDebugLog and starts with the step in brackets.
 */
package com.zeus.ads.impl.api;

import com.zeus.ads.api.plugin.AdType;
import com.zeus.log.api.LogUtils;

/**
 * 广告调用过程的调试日志
 */
public class ZeusAdsDebugLog {
    private static final String TAG = "ZeusAdsDebugLog";

    public static void callShow(AdType adType, String scene) {
        LogUtils.d(TAG, "[call show] " + adType + ", scene=" + scene);
    }

    public static void onRequest(AdType adType, String scene) {
        LogUtils.d(TAG, "[request] " + adType + ", scene=" + scene);
    }

    public static void onLoaded(AdType adType, String scene) {
        LogUtils.d(TAG, "[loaded] " + adType + ", scene=" + scene);
    }

    public static void onShow(AdType adType, String scene) {
        LogUtils.d(TAG, "[show] " + adType + ", scene=" + scene);
    }

    public static void onClick(AdType adType, String scene) {
        LogUtils.d(TAG, "[click] " + adType + ", scene=" + scene);
    }

    /**
     * Only failures log at error level, so they still appear when debug output is filtered out.
     * For example, BANNER, scene "home", code 3, msg "no fill" logs "[failed] BANNER, scene=home,
     * code=3, msg=no fill".
     */
    public static void onFailed(AdType adType, String scene, int code, String msg) {
        LogUtils.e(TAG, "[failed] " + adType + ", scene=" + scene + ", code=" + code + ", msg=" + msg);
    }
}
