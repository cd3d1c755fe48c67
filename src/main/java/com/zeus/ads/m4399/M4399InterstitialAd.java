/*
 * Wraps an AdUnionInterstitial behind the IInterstitialAd contract: load() creates the SDK object
 * and waits for its listener callbacks, show() displays a ready ad, and the anonymous listener
 * moves the flags mLoading, mReady and mShowing between states and reports to analytics. The flags
 * decide what load() and show() do: a showing ad refuses loads, a ready ad answers load() at once,
 * and a pending load refuses a second one. An 8 second main-thread timer clears mLoading so a load
 * that never calls back does not block later loads. When the ad closes, the class settles the
 * reward and reloads automatically after 2 seconds.
 */
package com.zeus.ads.m4399;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvatix.adunion.AdUnionInterstitial;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

public class M4399InterstitialAd implements IInterstitialAd {
    /**
     * Log tag; it also uses the fully qualified class name, which keeps log lines from this
     * adapter apart from other ad classes.
     */
    private static final String TAG = M4399InterstitialAd.class.getName();
    private Activity mActivity;
    private AdUnionInterstitial mInterstitialAd;
    private String mPosId;
    private OnAdLoadListener mOnAdLoadListener;
    private IInterstitialAdListener mListener;
    private boolean mShowing = false;
    private String mScene;
    /**
     * Set by each show() call; when true, the close callback reports onAdReward or
     * onAdRewardFailed depending on mOnReward.
     */
    private boolean mIsReward = false;
    /**
     * Becomes true only when the ad is clicked after show(), so for a reward show the reward
     * depends on a click and not on the ad being seen.
     */
    private boolean mOnReward = false;
    private boolean mLoading = false;
    private boolean mReady = false;
    private Handler mHandler;
    /**
     * Message code for the load timeout posted on mHandler; the handler never gets any other
     * message code.
     */
    private static final int LOADING_TIMEOUT = 1;
    private static final String INTERSTITIAL_GUIDE_HINT = "点击广告才能获得奖励！";

    public M4399InterstitialAd(Activity activity, String posId) {
        mActivity = activity;
        mPosId = posId;
        // The handler runs on the main looper, so the timeout changes mLoading on the same thread
        // as the ad callbacks and the delayed runnables.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only mLoading is cleared here: mOnAdLoadListener is not notified and stays set
                // until the next load() that reaches the request branch replaces it.
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };
    }


    @Override
    public void setAdListener(IInterstitialAdListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public boolean isReady() {
        // Both checks are needed because the load-failure and close callbacks set mInterstitialAd
        // to null, while destroy() also clears mReady.
        if (mInterstitialAd != null && mReady) {
            LogUtils.d(TAG, "[m4399 isReady] true");
            return true;
        }
        return false;
    }

    @Override
    public void load(OnAdLoadListener adLoadListener) {
        // With no activity, which is the case after destroy(), the call does nothing and never
        // reaches the listener; this makes the delayed load(null) after close harmless.
        if (mActivity != null) {
            if (mShowing) {
                LogUtils.w(TAG, "[m4399 interstitial ad is showing] ");
                if (adLoadListener != null) {
                    // Code -1 marks a request refused by this class, while -2 comes from an SDK
                    // load failure.
                    adLoadListener.onAdError(-1, "m4399 interstitial ad is showing");
                }
            } else if (mInterstitialAd != null && mReady) {
                if (adLoadListener != null) {
                    adLoadListener.onAdLoaded();
                }
            } else {
                if (mLoading) {
                    LogUtils.w(TAG, "[m4399 interstitial ad is loading] " + mPosId);
                    if (adLoadListener != null) {
                        adLoadListener.onAdError(-1, "m4399 interstitial ad is loading");
                    }
                } else {
                    if (!NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
                        LogUtils.w(TAG, "[m4399 interstitial ad load failed] 无网络连接");
                        if (adLoadListener != null) {
                            adLoadListener.onAdError(-1, "无网络连接");
                        }
                        return;
                    }
                    // The listener is stored only when a real request starts, and the load
                    // callbacks clear it after they call it once.
                    mOnAdLoadListener = adLoadListener;
                    AdsEventInfo adsEventInfo = new AdsEventInfo();
                    adsEventInfo.eventName = "sdk_request_ad";
                    adsEventInfo.scene = mScene;
                    adsEventInfo.adType = AdType.INTERSTITIAL;
                    adsEventInfo.adPlat = AdPlatform.M4399_AD;
                    adsEventInfo.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(adsEventInfo);
                    // Creating the AdUnionInterstitial is the only request step the code takes;
                    // the outcome arrives through mOnAuInterstitialAdListener.
                    mInterstitialAd = new AdUnionInterstitial(mActivity, mPosId, mOnAuInterstitialAdListener);
                    if (mHandler != null) {
                        // Starts the 8 second (8 * 1000 ms) timeout; a load callback that comes
                        // first removes it.
                        mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8 * 1000);
                    }
                    mLoading = true;
                }
            }
        }
    }

    @Override
    public void show(Activity activity, String scene, boolean isReward) {
        // The scene and reward mode are stored before the readiness check, so a failed show still
        // replaces the values used by later callbacks.
        mScene = scene;
        mIsReward = isReward;
        if (mInterstitialAd == null || !mReady) {
            if (mListener != null) {
                mListener.onAdError(-1, "m4399 interstitial ad is not ready,please load first.");
            }
            return;
        }

        // Resets the click flag so a click from an earlier show cannot pay out the reward for this
        // one.
        mOnReward = false;
        LogUtils.d(TAG, "[to show m4399 interstitial ad] ");

        final AdsEventInfo adsEventInfo = new AdsEventInfo();
        adsEventInfo.eventName = "call_show_ad";
        adsEventInfo.scene = mScene;
        adsEventInfo.adType = AdType.INTERSTITIAL;
        adsEventInfo.adPlat = AdPlatform.M4399_AD;
        adsEventInfo.adPosId = mPosId;
        ZeusAdsAnalytics.adEvent(adsEventInfo);

        mInterstitialAd.show();
        LogUtils.d(TAG, "[m4399 interstitial ad onInterstitialAdShow] ");
        // onAdShow is reported right after show() is called, not from an SDK exposure callback;
        // mReady stays true until the close callback clears it.
        mShowing = true;
        if (mListener != null) {
            mListener.onAdShow(AdPlatform.M4399_AD, mScene);
        }
        if (mIsReward) {
            // The guide toast shows only on reward shows, and only when the stored "adguide" flag
            // is true.
            if (ZeusStorageManager.getInstance().getBoolean("adguide")) {
                ToastUtils.showToast(INTERSTITIAL_GUIDE_HINT);
            }
        }
        final AdsEventInfo showAdsEventInfo = new AdsEventInfo();
        showAdsEventInfo.eventName = "show_ad";
        showAdsEventInfo.scene = mScene;
        showAdsEventInfo.adType = AdType.INTERSTITIAL;
        showAdsEventInfo.adPlat = AdPlatform.M4399_AD;
        showAdsEventInfo.isReward = mIsReward;
        showAdsEventInfo.adPosId = mPosId;
        ZeusAdsAnalytics.adEvent(showAdsEventInfo);
    }

    @Override
    public void destroy() {
        // The SDK object is destroyed before its reference is dropped; after this, load() does
        // nothing until a new instance with an activity is made.
        if (mInterstitialAd != null) {
            mInterstitialAd.onDestroy();
            mInterstitialAd = null;
        }
        mActivity = null;
        mOnAdLoadListener = null;
        mListener = null;
        mReady = false;
        mLoading = false;
        mShowing = false;
    }

    private OnAuInterstitialAdListener mOnAuInterstitialAdListener = new OnAuInterstitialAdListener() {
        @Override
        public void onInterstitialLoaded() {
            LogUtils.d(TAG, "m4399 interstitial ad onInterstitialAdLoaded");
            // mReady is set before the listener is called, so a listener that calls isReady() or
            // show() at once sees the ad as ready.
            mReady = true;
            if (mHandler != null) {
                // Clears the pending timeout so it cannot clear mLoading after a later load has
                // started.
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
            adsEventInfo.adType = AdType.INTERSTITIAL;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onInterstitialLoadFailed(String error) {
            LogUtils.d(TAG, "m4399 interstitial ad onInterstitialAdLoadFail : " + error);
            mReady = false;
            // Dropping the failed object makes isReady() false, and the next load() builds a new
            // one.
            mInterstitialAd = null;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdError(-2, error);
                mOnAdLoadListener = null;
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "sdk_request_ad_failed";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.INTERSTITIAL;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.adPosId = mPosId;
            adsEventInfo.msg = error;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onInterstitialClicked() {
            LogUtils.d(TAG, "[m4399 interstitial ad onInterstitialAdClicked] ");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.M4399_AD, mScene);

            }
            // The click is recorded no matter what mIsReward is, but it only matters on reward
            // shows.
            mOnReward = true;

            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "click_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.INTERSTITIAL;
            adsEventInfo.adPlat = AdPlatform.M4399_AD;
            adsEventInfo.isReward = mIsReward;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);

        }

        @Override
        public void onInterstitialClosed() {
            LogUtils.d(TAG, "[m4399 interstitial ad onInterstitialAdClose] ");
            mShowing = false;
            // mReady is cleared together with mShowing, so the same ad cannot be shown twice.
            mReady = false;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.M4399_AD, mScene);
            }
            // After 500 ms the reward is settled. For example, with isReward true and a click
            // during the show, onAdReward fires; with no click, onAdRewardFailed fires; with
            // isReward false, neither fires.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsReward) {
                        if (mOnReward) {
                            if (mListener != null) {
                                mListener.onAdReward();
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onAdRewardFailed();
                            }
                        }
                        mOnReward = false;
                    }
                }
            }, 500);
            // Done after the reward runnable is posted; that runnable reads only flags, not the ad
            // object.
            mInterstitialAd = null;
            // Preloads the next ad after 2 seconds. Because mShowing and mReady were cleared
            // above, load(null) takes the request branch unless a load is already pending, there
            // is no network, or the activity has been cleared.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    load(null);
                }
            }, 2000);
        }
    };
}
