/*
 * Wraps an AdUnionNative behind the INativeAd contract: load() builds the SDK object with a
 * full-width, wrap-height size and waits for the loaded view, show() puts that view into the
 * caller's container, and hide() removes it and destroys the SDK object. The listener callbacks
 * set the shared flags. mReady means a view is held, mShowing means the SDK reported an exposure,
 * and mLoading blocks a second load until a callback or the 8 second main-thread timeout clears
 * it. The showing state starts in onNativeAdExposure, not in show(). Closing, whether by the SDK
 * or by a call to hide(), reports onAdClose and reloads after 2 seconds, but only after an
 * exposure.
 */
package com.zeus.ads.m4399;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvatix.adunion.AdUnionNative;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.adunion.model.NativeAdSize;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

public class M4399NativeAd implements INativeAd {
    private static final String TAG = M4399NativeAd.class.getName();
    private AdUnionNative mAdUnionNative;
    private View mNativeAdView;
    private INativeAdListener mListener;
    private Activity mActivity;
    private String mPosId;
    private String mScene;
    private OnAdLoadListener mOnAdLoadListener;
    private ViewGroup mContainer;
    private boolean mShowing;
    private boolean mReady = false;
    private boolean mLoading;
    private Handler mHandler;
    private int mNativeWidth, mNativeHeight;
    private static final int LOADING_TIMEOUT = 1;

    public M4399NativeAd(Activity activity, String posId) {
        mActivity = activity;
        mPosId = posId;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };
    }

    @Override
    public void setAdListener(INativeAdListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public boolean isReady() {
        // A held view is also required, since a load error clears mNativeAdView but keeps the
        // AdUnionNative object.
        if (mAdUnionNative != null && mNativeAdView != null && mReady) {
            LogUtils.d(TAG, "[m4333 native ad isReady] true");
            return true;
        }
        return false;
    }

    @Override
    public void load(OnAdLoadListener adloadListener) {
        if (mActivity != null) {
            // mShowing is set only by the exposure callback, so while show() has attached the view
            // but no exposure has come yet, load() does not refuse with a showing error.
            if (mShowing) {
                if (adloadListener != null) {
                    adloadListener.onAdError(-1, "m4399 on native ad is showing");
                }
            } else if (mAdUnionNative != null && mNativeAdView != null && mReady) {
                if (adloadListener != null) {
                    adloadListener.onAdLoaded();
                }
            } else {
                if (mLoading) {
                    LogUtils.w(TAG, "[m4399 native ad is loading] " + mPosId);
                    if (adloadListener != null) {
                        adloadListener.onAdError(-1, "m4399 native ad is loading");
                    }
                } else {
                    if (!NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
                        LogUtils.w(TAG, "[m4399 native ad load failed] 无网络连接");
                        if (adloadListener != null) {
                            adloadListener.onAdError(-1, "无网络连接");
                        }
                        return;
                    }
                    mOnAdLoadListener = adloadListener;
                    AdsEventInfo adsEventInfo = new AdsEventInfo();
                    adsEventInfo.eventName = "sdk_request_ad";
                    adsEventInfo.scene = mScene;
                    adsEventInfo.adType = AdType.NATIVE;
                    adsEventInfo.adPlat = AdPlatform.M4399_AD;
                    adsEventInfo.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(adsEventInfo);
                    // The SDK is asked for a view that fills the parent width and sizes its own
                    // height; show() later places that view centered with wrap-content params.
                    NativeAdSize nativeAdSize = new NativeAdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mAdUnionNative = new AdUnionNative(mActivity, mPosId, nativeAdSize, mAuNativeAdListener);
                    if (mHandler != null) {
                        // Starts the 8 second load timeout; the load callbacks remove it.
                        mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8 * 1000);
                    }
                    mLoading = true;

                }
            }
        }
    }


    @Override
    public void show(Activity activity, ViewGroup container, String scene) {
        mScene = scene;
        mContainer = container;
        // Each show needs a newly loaded view; show() clears mReady, so calling show() twice
        // without a load reports an error the second time.
        if (mAdUnionNative != null && mNativeAdView != null && mReady) {
            // With a null container nothing is attached, mReady stays true, and no error is
            // reported.
            if (container != null) {
                // Anything already in the container is removed, so the ad view is its only child.
                container.removeAllViews();//remove all
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                mContainer.addView(mNativeAdView, lp);
                mContainer.setVisibility(View.VISIBLE);
                // The view stays attached but is no longer counted as ready, so a later load()
                // requests a new ad.
                mReady = false;
            }
        } else {
            if (mListener != null) {
                mListener.onAdError(-1, "m4399 native ad is not ready,please load first.");
            }
            return;
        }
    }

    @Override
    public void hide() {
        // The container is hidden whether or not an ad was exposed.
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
        }
        mNativeAdView = null;
        if (mAdUnionNative != null) {
            // The SDK object is destroyed on every hide, so a new load() must build a new one.
            mAdUnionNative.onAdDestroy();
            mAdUnionNative = null;
        }
        // onAdClose and the reload happen only after an exposure; a hide() before
        // onNativeAdExposure only clears the view.
        if (mShowing) {
            mShowing = false;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.M4399_AD, mScene);
            }
            // Reloads after 2000 ms; if destroy() has cleared mActivity by then, load(null) does
            // nothing.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    load(null);
                }
            }, 2000);
        }
    }

    @Override
    public void destroy() {
        // hide() runs first, while mListener is still set, so an exposed ad still reports
        // onAdClose; its scheduled reload later finds mActivity null and does nothing.
        hide();
        mActivity = null;
        mListener = null;
        mOnAdLoadListener = null;
        mReady = false;
        mShowing = false;
        mLoading = false;
    }

    private AuNativeAdListener mAuNativeAdListener = new AuNativeAdListener() {
        @Override
        public void onNativeAdLoaded(View view) {
            LogUtils.d(TAG, "[m4399 native ad onNativeAdLoaded]");
            if (mHandler != null) {
                // Removes the pending timeout so it cannot clear mLoading during a later load.
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            // The view is stored before mReady and the listener, so a caller that shows at once
            // finds it.
            mNativeAdView = view;
            mReady = true;
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdLoaded();
                mOnAdLoadListener = null;
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "sdk_request_ad_success";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.NATIVE;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onNativeAdError(String error) {
            LogUtils.d(TAG, "[m4399 native ad onNativeAdLoadFail] " + error);
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdError(-2, error);
                mOnAdLoadListener = null;
            }
            mLoading = false;
            mReady = false;
            // With the view cleared, isReady() and load() treat the ad as not loaded, and the next
            // load() creates a new AdUnionNative.
            mNativeAdView = null;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "sdk_request_ad_failed";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.NATIVE;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.adPosId = mPosId;
            adsEventInfo.msg = error;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onNativeAdExposure() {
            LogUtils.d(TAG, "m4399 native ad show");
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.M4399_AD, mScene);
            }
            // The showing state starts here, and from now on load() refuses and hide() reports a
            // close and schedules a reload.
            mShowing = true;
            mReady = false;
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "show_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.NATIVE;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onNativeAdClicked() {
            LogUtils.d(TAG, "m4399 native ad onAdClicked");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.M4399_AD, mScene);
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "click_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.NATIVE;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onNativeAdClosed() {
            LogUtils.d(TAG, "[m4399 native ad] onNativeAdClosed");
            // An SDK close goes through the same path as a caller's hide(), including the close
            // report and the 2 second reload.
            hide();
        }
    };

}
