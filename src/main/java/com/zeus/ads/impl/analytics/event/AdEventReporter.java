/*
 * Turns an internal ad event record into the analytics event model and passes it to the analytics
 * manager. reportAdEvent first maps the internal event name to a reporting name, shortening a few
 * of them. It drops any event whose entity is null, whose name is empty or whose name is not
 * recognised. For the rest it copies scene, placement, platform, SDK version and revenue fields
 * onto an AdEvent, using getAdTypeName for the type label. No state is kept between calls.
 */
package com.zeus.ads.impl.analytics.event;

import android.text.TextUtils;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.impl.manager.control.platform.AdPlatformVersions;
import com.zeus.analytics.impl.ifc.ZeusAnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.log.api.LogUtils;

/**
 * 广告事件上报类
 */
public class AdEventReporter {
    private static final String TAG = "com.zeus.ads.impl.a.a.b";

    /**
     * Returns null only when adType is null, and any constant not listed maps to "unknown". The
     * reward flag affects only INTERSTITIAL, NATIVE_INTERSTITIAL and FULLSCREEN_VIDEO: for
     * example, FULLSCREEN_VIDEO with isReward true gives "rewardInterstitialVideo", while VIDEO
     * gives "video" whatever the flag is.
     */
    private static String getAdTypeName(AdType adType, boolean isReward) {
        if (adType != null) {
            switch (adType) {
                case SPLASH:
                    return "splash";
                case NATIVE_SPLASH:
                    return "nativeSplash";
                case BANNER:
                    return "banner";
                case NATIVE_BANNER:
                    return "nativeBanner";
                case INTERSTITIAL:
                    return isReward ? "rewardInterstitial" : "interstitial";
                case NATIVE_INTERSTITIAL:
                    return isReward ? "rewardNativeInterstitial" : "nativeInterstitial";
                case FULLSCREEN_VIDEO:
                    return isReward ? "rewardInterstitialVideo" : "interstitialVideo";
                case VIDEO:
                    return "video";
                case NATIVE:
                    return "native";
                case NATIVE_ICON:
                    return "nativeIcon";
                case EXIT:
                    return "exit";
                default:
                    return "unknown";
            }
        }
        return null;
    }

    public static void reportAdEvent(AdsEventInfo entity) {
        // The entity is logged before any check, so null and rejected entities still show up in
        // the log.
        LogUtils.d(TAG, "[ad event] " + entity);
        if (entity != null && !TextUtils.isEmpty(entity.eventName)) {
            String adEvent;
            // Most names pass through unchanged, but the reward-button and SDK-request names are
            // shortened, for example "game_reward_button_click" becomes "game_rv_btn_click". Any
            // name not listed falls to default and yields null, which stops reporting below.
            switch (entity.eventName) {
                case "call_show_ad": {
                    adEvent = "call_show_ad";
                    break;
                }
                case "show_ad": {
                    adEvent = "show_ad";
                    break;
                }
                case "click_ad": {
                    adEvent = "click_ad";
                    break;
                }
                case "ad_reward": {
                    adEvent = "ad_reward";
                    break;
                }
                case "ad_reward_complete": {
                    adEvent = "ad_reward_complete";
                    break;
                }
                case "game_reward_button_click": {
                    adEvent = "game_rv_btn_click";
                    break;
                }
                case "game_reward_button_show": {
                    adEvent = "game_rv_btn_show";
                    break;
                }
                case "game_load_ad": {
                    adEvent = "game_load_ad";
                    break;
                }
                case "game_load_ad_failed": {
                    adEvent = "game_load_ad_failed";
                    break;
                }
                case "game_load_ad_success": {
                    adEvent = "game_load_ad_success";
                    break;
                }
                case "play_finish": {
                    adEvent = "play_finish";
                    break;
                }
                case "sdk_request_ad_failed": {
                    adEvent = "sdk_req_ad_failed";
                    break;
                }
                case "sdk_request_ad": {
                    adEvent = "sdk_req_ad";
                    break;
                }
                case "sdk_request_ad_success": {
                    adEvent = "sdk_req_ad_success";
                    break;
                }
                default: {
                    adEvent = null;
                    break;
                }
            }

            // Only events whose names were recognised above reach the analytics layer.
            if (!TextUtils.isEmpty(adEvent)) {
                AdEvent adEvent1 = new AdEvent();
                adEvent1.setAdEvent(adEvent);
                adEvent1.setAdScene(entity.scene);
                // A null adType gives a null label here, which is replaced by an empty string so
                // the reported type is never null.
                String adTypeName = getAdTypeName(entity.adType, entity.isReward);
                adEvent1.setAdType(TextUtils.isEmpty(adTypeName) ? "" : adTypeName);
                AdPlatform adPlat = entity.adPlat;
                // The platform is reported by its string value, or as an empty string when it is
                // unset.
                adEvent1.setAdPlat(adPlat != null ? adPlat.getValue() : "");
                adEvent1.setAdPosId(entity.adPosId);
                adEvent1.setAdSourcePlat(entity.adSourcePlat);
                adEvent1.setAdSourcePosId(entity.adSourcePosId);
                adEvent1.setAdExtraPosId(entity.adExtraPosId);
                adEvent1.setAdShowId(entity.adShowId);
                adEvent1.setIsBiddingAd(entity.isBiddingAd);
                // A version supplied by the caller wins; when it is empty, the version registered
                // in AdPlatformVersions for this platform is used instead.
                adEvent1.setAdSdkVersion(TextUtils.isEmpty(entity.adSdkVersion) ?
                        AdPlatformVersions.getSdkVersion(entity.adPlat) : entity.adSdkVersion);
                adEvent1.setMsg(entity.msg);
                adEvent1.setCurrency(entity.currency);
                adEvent1.setRevenue(entity.revenue);
                adEvent1.setEcpm(entity.ecpm);
                // The fully populated event is handed off in one call; nothing is returned or
                // retried here.
                ZeusAnalyticsManager.adEvent(adEvent1);
            }
        }
    }
}
