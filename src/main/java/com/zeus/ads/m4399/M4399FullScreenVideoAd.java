/*
 * Wraps AdUnionFullScreenVideo behind the Zeus full-screen video interface with a load-then-show
 * cycle. load() checks, in order, for showing, already ready, loading and no network, and only
 * then builds a new SDK object, which starts the request, and arms an 8 second loading timeout.
 * The SDK callbacks in mOnAuFullScreenVideoAdListener update mReady, mLoading and mShowing, pass
 * the one-shot load result to the stored OnAdLoadListener, and log analytics events. When the ad
 * closes, the object clears its state and schedules load(null) to cache the next ad.
 */
package com.zeus.ads.m4399;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvatix.adunion.AdUnionFullScreenVideo;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

/**
 * Des: 4399插屏视频广告
 */
public class M4399FullScreenVideoAd implements IFullScreenVideoAd {

    private static final String TAG = M4399FullScreenVideoAd.class.getName();

    private String mPosId;
    private String mScene;
    private Activity mActivity;
    private AdUnionFullScreenVideo mInterstitialVideoAd;
    private IFullScreenVideoAdListener mListener;
    private OnAdLoadListener mOnAdLoadListener;

    /**
     * mShowing blocks new loads while the ad is on screen. mLoading blocks overlapping requests.
     * mReady, together with a non-null SDK object, means show() can play.
     */
    private boolean mShowing = false;
    private boolean mLoading = false;
    private boolean mReady = false;

    private Handler mHandler;
    /**
     * This is the message code that the main-thread handler uses to clear a load that never called
     * back.
     */
    private static final int LOADING_TIMEOUT = 1;

    public M4399FullScreenVideoAd(Activity act, String posId) {
        mActivity = act;
        mPosId = posId;
        // The handler runs on the main looper. The timeout only resets mLoading so that a later
        // load() is accepted again; the stored load listener is not called here.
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
    public void setAdListener(IFullScreenVideoAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public boolean isReady() {
        if (mInterstitialVideoAd != null && mReady) {
            LogUtils.d(TAG, "[m4399 fullsceen ad isReady]true");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void load(OnAdLoadListener listener) {
        if (mActivity == null) {
            return;
        }

        if (mShowing) {
            LogUtils.w(TAG, "[m4399 fullscreen video ad is showing] ");
            if (listener != null) {
                listener.onAdError(-1, "m4399 fullscreen video ad is showing");
            }
            return;
        }

        // If an ad is already cached, the listener is told it loaded at once, and no new request
        // or analytics event is made.
        if (mInterstitialVideoAd != null && mReady) {
            if (listener != null) {
                listener.onAdLoaded();
            }
            return;
        }

        if (mLoading) {
            LogUtils.w(TAG, "[m4399 fullscreen video ad is loading] " + mPosId);
            if (listener != null) {
                listener.onAdError(-1, "m4399 fullscreen video ad is loading");
            }
            return;
        }

        // The network check uses the ZeusAds context rather than the activity.
        if (!NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
            LogUtils.w(TAG, "[m4399 fullscreen video ad load failed] 无网络连接");
            if (listener != null) {
                listener.onAdError(-1, "无网络连接");
            }
            return;
        }

        // Only the listener of the load that actually starts a request is kept. Callers rejected
        // by the earlier checks get their answer immediately.
        mOnAdLoadListener = listener;
        AdsEventInfo adsEventInfo = new AdsEventInfo();
        adsEventInfo.eventName = "sdk_request_ad";
        adsEventInfo.scene = mScene;
        adsEventInfo.adType = AdType.FULLSCREEN_VIDEO;
        adsEventInfo.adPlat = AdPlatform.M4399_AD;
        adsEventInfo.adPosId = mPosId;
        ZeusAdsAnalytics.adEvent(adsEventInfo);
        // The third argument is 2 for landscape games and 1 otherwise. Creating the object is what
        // triggers the SDK request here; no separate load call is made.
        mInterstitialVideoAd = new AdUnionFullScreenVideo(mActivity, mPosId,
                ZeusSDK.getInstance().isLandscapeGame() ? 2 : 1, mOnAuFullScreenVideoAdListener);
        if (mHandler != null) {
            // If neither load callback arrives within 8000 ms, the handler clears mLoading.
            mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8 * 1000);
        }
        // mLoading is set after the SDK object is built and the timeout is armed.
        mLoading = true;
    }

    @Override
    public void show(Activity act, String scene) {
        mScene = scene;
        if (mInterstitialVideoAd != null && mReady) {
            LogUtils.d(TAG, "[to show m4399 interstitial ad] ");
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "call_show_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.FULLSCREEN_VIDEO;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
            mInterstitialVideoAd.show();
        } else {
            if (mListener != null) {
                mListener.onAdError(-1, "m4399 fullscreen video ad is not ready,please load first.");
            }
        }
    }

    @Override
    public void destroy() {
        if (mInterstitialVideoAd != null) {
            mInterstitialVideoAd.release();
            mInterstitialVideoAd = null;
        }
        mActivity = null;
        mListener = null;
        mOnAdLoadListener = null;
        mReady = false;
        mLoading = false;
        mShowing = false;
    }

    private OnAuFullScreenVideoAdListener mOnAuFullScreenVideoAdListener = new OnAuFullScreenVideoAdListener() {
        @Override
        public void onVideoAdLoaded() {
            LogUtils.d(TAG, "m4399 fullscreen video ad onInterstitialAdLoaded");
            mReady = true;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdLoaded();
                mOnAdLoadListener = null;
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "sdk_request_ad_success";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.FULLSCREEN_VIDEO;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onVideoAdFailed(String s) {
            LogUtils.d(TAG, "m4399 fullscreen video ad onInterstitialAdLoadFail : " + s);
            mReady = false;
            mInterstitialVideoAd = null;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdError(-2, s);
                mOnAdLoadListener = null;
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "sdk_request_ad_failed";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.FULLSCREEN_VIDEO;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.adPosId = mPosId;
            adsEventInfo.msg = s;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onAdVideoBarClick() {
            LogUtils.d(TAG, "[m4399 fullscreen video ad onInterstitialAdClicked] ");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.M4399_AD, mScene);
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "click_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.FULLSCREEN_VIDEO;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onVideoAdShow() {
            LogUtils.d(TAG, "[m4399 interstitial video ad onInterstitialAdShow] ");
            mShowing = true;
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.M4399_AD, mScene);
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "show_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.FULLSCREEN_VIDEO;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onVideoAdClosed() {
            LogUtils.d(TAG, "[m4399 fullscreen video ad onInterstitialAdClose] ");
            mShowing = false;
            mReady = false;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.M4399_AD, mScene);
            }
            mInterstitialVideoAd = null;
            //开始缓存下一个插屏广告
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    load(null);
                }
            }, 2000);
        }

        @Override
        public void onVideoAdComplete(boolean playCompletedButSkip) {
            LogUtils.d(TAG, "[m4399 fullscreen video ad onInterstitialAdVideoEnd]");
            if (!playCompletedButSkip) {
                if (mListener != null) {
                    mListener.onVideoPlayFinish();
                }
            }
        }
    };
}
