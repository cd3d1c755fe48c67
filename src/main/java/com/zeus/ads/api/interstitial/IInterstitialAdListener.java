/*
 * Interstitial events: an error and the show, click and close events tagged with platform and
 * scene, plus the two reward outcomes of the reward variant.
 */
package com.zeus.ads.api.interstitial;

import com.zeus.ads.api.plugin.AdPlatform;

public interface IInterstitialAdListener {
    void onAdError(int code, String msg);

    void onAdShow(AdPlatform adPlatform, String scene);

    void onAdClick(AdPlatform adPlatform, String scene);

    void onAdClose(AdPlatform adPlatform, String scene);

    /** 奖励插屏：点击过广告 */
    void onAdReward();

    /** 奖励插屏：未点击广告 */
    void onAdRewardFailed();
}
