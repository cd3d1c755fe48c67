/*
 * Entry point for ad analytics. Every event ends in AdEventReporter.reportAdEvent, whether the ad
 * code builds it or one of the three game-side helpers does. The helpers share gameEvent, which
 * fills only the event name and the scene.
 */
package com.zeus.ads.impl.analytics.api;

import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.impl.analytics.event.AdEventReporter;

/**
 * 广告统计
 */
public class ZeusAdsAnalytics {

    public static void adEvent(AdsEventInfo info) {
        AdEventReporter.reportAdEvent(info);
    }

    /**
     * 游戏的激励视频按钮被点击
     */
    public static void clickRewardAdButton(String scene) {
        gameEvent("game_reward_button_click", scene);
    }

    /**
     * 游戏的激励视频按钮展示
     */
    public static void showRewardAdButton(String scene) {
        gameEvent("game_reward_button_show", scene);
    }

    /**
     * 游戏直接发放了激励
     */
    public static void reportAdRewardComplete(String scene) {
        gameEvent("ad_reward_complete", scene);
    }

    /**
     * All other fields keep their defaults: null strings and enums, false flags, and 0.0 for
     * revenue and ecpm.
     */
    private static void gameEvent(String eventName, String scene) {
        AdsEventInfo info = new AdsEventInfo();
        info.eventName = eventName;
        info.scene = scene;
        adEvent(info);
    }
}
