/*
 * Relays banner callbacks from the ad platform to the owning BannerAdManager's listener, adding
 * debug logging and updating the manager's shared fields. Clicks increment owner.adIndex and both
 * show and close reset it, so the counter holds the number of clicks since the last show or close.
 * An error is retried through showNextAd while the manager's request is still pending, and is
 * reported to the listener only otherwise.
 */
package com.zeus.ads.impl.banner.display;

import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.impl.api.ZeusAdsDebugLog;
import com.zeus.ads.impl.manager.helper.BannerAdHelper;
import com.zeus.ads.impl.manager.monitor.AdFrequencyGuard;
import com.zeus.log.api.LogUtils;

class BannerAdListener implements IBannerAdListener {
    final BannerAdManager owner;

    BannerAdListener(BannerAdManager adManager) {
        this.owner = adManager;
    }

    @Override
    public void onAdClick(AdPlatform pl, String position) {
        // 正常广告点击上报
        LogUtils.d(BannerAdManager.TAG, "[banner广告 onAdClick] adPlatform=" + pl + ", scene=" + position);
        ZeusAdsDebugLog.onClick(AdType.BANNER, position);
        // From the eleventh click since the last show or close, AdFrequencyGuard.checkClick runs
        // on every further click: starting from 0, the eleventh click makes adIndex 11, which is
        // greater than 10.
        owner.adIndex++;
        if (owner.adIndex > 10) {
            AdFrequencyGuard.checkClick();
        }
        if (owner.adListener != null) {
            owner.adListener.onAdClick(pl, position);
        }
        BannerAdHelper.update();

    }

    @Override
    public void onAdClose(AdPlatform pl, String position) {
        LogUtils.d(BannerAdManager.TAG, "[banner广告 onAdClose] adPlatform=" + pl + ", scene=" + position);
        owner.adIndex = 0;
        if (owner.adListener != null) {
            owner.adListener.onAdClose(pl, position);
        }
        BannerAdHelper.update();
    }

    @Override
    public void onAdError(int code, String msg) {
        LogUtils.e(BannerAdManager.TAG, "[banner广告 onAdError] code=" + code + ", msg=" + msg);
        // While a request is pending and the activity is still alive, the error is swallowed and
        // the next ad is tried with the saved gravity and scene. Only otherwise are the listener
        // and the debug log told of the failure.
        if (owner.pending && owner.activityRef != null && owner.activityRef.get() != null) {
            owner.showNextAd(owner.activityRef.get(), owner.gravityFlag, owner.scene);
        } else {
            if (owner.adListener != null) {
                owner.adListener.onAdError(code, msg);
            }
            ZeusAdsDebugLog.onFailed(AdType.BANNER, owner.scene, code, msg);
        }
    }

    @Override
    public void onAdLoaded() {
        LogUtils.d(BannerAdManager.TAG, "[banner广告 onAdLoaded] ");
        ZeusAdsDebugLog.onLoaded(AdType.BANNER, owner.scene);
        if (owner.adListener != null) {
            owner.adListener.onAdLoaded();
        }
    }

    @Override
    public void onAdShow(AdPlatform pl, String position) {
        LogUtils.d(BannerAdManager.TAG, "[banner广告 onAdShow] adPlatform=" + pl + ", scene=" + position);
        ZeusAdsDebugLog.onShow(AdType.BANNER, position);
        // Resetting here makes the click count start again for each banner that is shown.
        owner.adIndex = 0;
        if (owner.adListener != null) {
            owner.adListener.onAdShow(pl, position);
        }
        BannerAdHelper.update();
    }
}
