/*
 * Rewarded video events: start and end of playback, show, click and close, and whether the reward
 * was earned, through onAdReward or onAdRewardFailed.
 */
package com.zeus.ads.api.reward;

import com.zeus.ads.api.plugin.AdPlatform;

public interface IRewardVideoAdListener {
    void onAdError(int code, String msg);

    void onAdShow(AdPlatform adPlatform, String scene);

    void onAdClick(AdPlatform adPlatform, String scene);

    void onAdClose(AdPlatform adPlatform, String scene);

    void onVideoPlayStart();

    void onVideoPlayFinish();

    /** 看完视频，发放奖励 */
    void onAdReward();

    void onAdRewardFailed();
}
