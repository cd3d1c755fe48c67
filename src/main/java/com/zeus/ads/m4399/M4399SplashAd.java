/*
 * Shows an AdUnion splash ad in a container supplied by the caller, behind ISplashAd. show stores
 * the scene, activity and container, then either requests the splash at once when M4399Ad.sInit is
 * set, or first initializes the AdUnion SDK with the app id and requests the splash on success.
 * The SDK splash callbacks are passed on to the ISplashAdListener and recorded as analytics events
 * tagged with scene, splash type, platform and position id. Failures before a request is made,
 * such as a failed init, an empty app id or a missing activity or container, reach the listener as
 * code -1.
 */
package com.zeus.ads.m4399;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.elvatix.adunion.AdUnionSDK;
import com.elvatix.adunion.AdUnionSplash;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.ads.api.splash.ISplashAdListener;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

/**
 * 功能：m4399开屏广告
 */
public class M4399SplashAd implements ISplashAd {

    private static final String TAG = M4399SplashAd.class.getName();
    private ISplashAdListener mListener;
    private Activity mActivity;
    private ViewGroup mContainer;
    private String mScene;
    private String mPosId;
    private String mAppId;
    /**
     * One listener instance is shared by every loadSplashAd call made from this object.
     */
    private OnAuSplashAdListener mOnAuSplashAdListener = new OnAuSplashAdListener() {
        @Override
        public void onSplashExposure() {
            LogUtils.d(TAG, "[m4399 splash ad onAdLoaded] ");
            if (mListener != null) {
                mListener.onAdLoaded();
            }
            // 统计广告请求成功
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "sdk_request_ad_success";
            info.scene = mScene;
            info.adType = AdType.SPLASH;
            info.adPlat = AdPlatform.M4399_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);

            LogUtils.d(TAG, "m4399 splash ad onAdshow");
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.M4399_AD, mScene);
            }
            // 统计广告显示
            AdsEventInfo info1 = new AdsEventInfo();
            info1.eventName = "show_ad";
            info1.scene = mScene;
            info1.adType = AdType.SPLASH;
            info1.adPlat = AdPlatform.M4399_AD;
            info1.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info1);
        }

        @Override
        public void onSplashDismissed() {
            LogUtils.d(TAG, "[m4399 splash ad onAdDismissed] ");
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.M4399_AD, mScene);
            }
        }

        @Override
        public void onSplashLoadFailed(String s) {
            LogUtils.e(TAG, "[m4399 splash ad onNoAdError] " + s);
            if (mListener != null) {
                // Code -2 marks an SDK load failure, separate from the -1 codes used for init and
                // argument problems.
                mListener.onAdError(-2, s);
            }
            // 统计广告请求失败
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "sdk_request_ad_failed";
            info.scene = mScene;
            info.adType = AdType.SPLASH;
            info.adPlat = AdPlatform.M4399_AD;
            info.adPosId = mPosId;
            info.msg = s;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onSplashClicked() {
            LogUtils.d(TAG, "m4399 splash ad onAdClick");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.M4399_AD, mScene);
            }
            // 统计广告点击
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "click_ad";
            info.scene = mScene;
            info.adType = AdType.SPLASH;
            info.adPlat = AdPlatform.M4399_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }
    };

    public M4399SplashAd(String posId, String appId) {
        mPosId = posId;
        mAppId = appId;
    }

    @Override
    public void setAdListener(ISplashAdListener listener) {
        mListener = listener;
    }

    @Override
    public void show(Activity activity, ViewGroup container, int timeOut, String scene) {
        mScene = scene;
        mActivity = activity;
        mContainer = container;
        // Init here does not set M4399Ad.sInit, so each show while that flag is false goes through
        // initM4399 again before requesting.
        if (M4399Ad.sInit) {
            showM4399SplashAd();
        } else {
            initM4399();
        }
    }

    @Override
    public void destroy() {

    }

    private void initM4399() {
        // With an empty appId no init is attempted and the listener receives an error instead.
        if (!TextUtils.isEmpty(mAppId)) {
            LogUtils.d(TAG, "[m4399 ad sdk init] appid = " + mAppId);
            // Debug mode follows ZeusSDK; on success the splash request follows directly, using
            // the activity and container stored by show.
            AdUnionSDK.init(mActivity, mAppId, ZeusSDK.getInstance().isDebugMode(), new OnAuInitListener() {
                @Override
                public void onSucceed() {
                    LogUtils.d(TAG, "[m4399 ad sdk init success] ");
                    showM4399SplashAd();
                }

                @Override
                public void onFailed(String msg) {
                    LogUtils.d(TAG, "[m4399 ad sdk init failed] " + msg);
                    if (mListener != null) {
                        mListener.onAdError(-1, "m4399 ad sdk init failed");
                    }
                }
            });
        } else {
            if (mListener != null) {
                mListener.onAdError(-1, "m4399 appId is empty");
            }
        }
    }

    /**
     * Depends on show having stored mActivity and mContainer, since loadSplashAd needs both.
     */
    private void showM4399SplashAd() {
        if (mActivity != null && mContainer != null) {
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "sdk_request_ad";
            info.scene = mScene;
            info.adType = AdType.SPLASH;
            info.adPlat = AdPlatform.M4399_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);

            // A new AdUnionSplash is created for each request, after the sdk_request_ad event has
            // been logged.
            new AdUnionSplash().loadSplashAd(mActivity, mContainer, mPosId, mOnAuSplashAdListener);

        } else {
            if (mListener != null) {
                mListener.onAdError(-1, "activity or container is null");
            }
        }
    }
}
