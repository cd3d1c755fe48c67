/*
 * Loads a banner through AdUnionBanner each time show() is called while nothing is showing, and
 * places the loaded view in the caller's container. SDK callbacks from the shared
 * mOnAuBannerAdListener are forwarded to the game listener and logged as analytics events.
 * addContainerView sets mShowing once the view is attached, and hide() or an SDK close clears it.
 * mScene and mContainer are captured by show() and read later by the asynchronous callbacks.
 */
package com.zeus.ads.m4399;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvatix.adunion.AdUnionBanner;
import com.elvatix.adunion.listener.OnAuBannerAdListener;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.utils.DimensUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

/**
 * Des: 4399横幅广告
 */
public class M4399BannerAd implements IBannerAd {

    private static final String TAG = M4399BannerAd.class.getName();

    private String mPosId;
    private String mScene;
    private Activity mActivity;
    private IBannerAdListener mListener;
    private ViewGroup mContainer;
    /**
     * Becomes true only when a loaded view has actually been added to the container, not when a
     * load starts. Two show() calls before the first load finishes therefore both start a request.
     */
    private boolean mShowing = false;

    public M4399BannerAd(Activity act, String posId) {
        mPosId = posId;
        mActivity = act;
    }

    @Override
    public void setAdListener(IBannerAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public void show(Activity act, ViewGroup container, String scene) {
        mScene = scene;
        mContainer = container;
        if (act == null || TextUtils.isEmpty(mPosId)) {
            if (mListener != null) {
                mListener.onAdError(-1, "activity or posId is null");
            }
        } else {
            if (!mShowing) {

                // A new AdUnionBanner is built on every accepted call. The request is logged as an
                // analytics event before loadAd() starts it.
                AdUnionBanner adUnionBanner = new AdUnionBanner(act, mPosId, mOnAuBannerAdListener);
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.eventName = "sdk_request_ad";
                adsEventInfo.scene = mScene;
                adsEventInfo.adType = AdType.BANNER;
                adsEventInfo.adPlat = AdPlatform.M4399_AD;
                adsEventInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(adsEventInfo);
                adUnionBanner.loadAd();

            } else {
                if (mListener != null) {
                    mListener.onAdError(-1, "banner is showing");
                }
            }
        }
    }

    private OnAuBannerAdListener mOnAuBannerAdListener = new OnAuBannerAdListener() {
        @Override
        public void onBannerLoaded(View view) {
            LogUtils.d(TAG, "[m4399 banner ad onBannerLoaded] ");
            if (mListener != null) {
                mListener.onAdLoaded();
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "sdk_request_ad_success";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.BANNER;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
            // The load callback reports onAdLoaded first, then the success event, and only then
            // attaches the view. Show reporting happens inside addContainerView.
            addContainerView(view);
        }

        @Override
        public void onBannerFailed(String s) {
            LogUtils.e(TAG, "[m4399 banner ad onBannerFailed] error" + s);
            if (mListener != null) {
                mListener.onAdError(-1, s);
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "sdk_request_ad_failed";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.BANNER;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.adPosId = mPosId;
            adsEventInfo.msg = s;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onBannerClicked() {
            LogUtils.d(TAG, "[m4399 banner ad onBannerClicked] ");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.M4399_AD, mScene);
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "click_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.BANNER;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onBannerClosed() {
            // When the SDK closes the banner, it goes through hide(), so the container is cleared
            // and onAdClose fires once.
            LogUtils.d(TAG, "[m4399 banner ad onBannerClose] ");
            hide();
        }
    };

    private void addContainerView(final View view) {
        // Without a container from show(), or if the SDK gives no view, the ad is dropped
        // silently: mShowing stays false and no show event is sent.
        if (mContainer == null || view == null) {
            return;
        }

        //先清除原有视图
        mContainer.removeAllViews();
        // Landscape games get half the screen width; for example, a 2400 px wide display gives a
        // 1200 px banner. Portrait uses WRAP_CONTENT. The height is fixed at 54 dp converted to
        // pixels, and the view is centred in the FrameLayout params.
        int adWidth = ZeusSDK.getInstance().isLandscapeGame() ?
                view.getResources().getDisplayMetrics().widthPixels / 2 : ViewGroup.LayoutParams.WRAP_CONTENT;

        int adHeight = DimensUtils.dip2px(view.getContext(), 54);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                adWidth,
                adHeight,
                Gravity.CENTER
        );
        mContainer.addView(view, lp);
        LogUtils.d(TAG, "[m4399 banner ad onBannerShow] ");
        mShowing = true;
        if (mListener != null) {
            mListener.onAdShow(AdPlatform.M4399_AD, mScene);
        }
        AdsEventInfo adsEventInfo = new AdsEventInfo();
        adsEventInfo.eventName = "show_ad";
        adsEventInfo.scene = mScene;
        adsEventInfo.adType = AdType.BANNER;
        adsEventInfo.adPlat = AdPlatform.M4399_AD;
        adsEventInfo.adPosId = mPosId;
        ZeusAdsAnalytics.adEvent(adsEventInfo);
    }

    @Override
    public void hide() {
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        if (mShowing) {
            mShowing = false;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.M4399_AD, mScene);
            }
        }
    }

    @Override
    public void destroy() {
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        mShowing = false;
    }
}
