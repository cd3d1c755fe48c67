/*
 * Wraps the AdUnion reward video SDK behind IRewardVideoAd, tracking request and play state in the
 * mLoading, mReady and mOnReward flags. load builds an AdUnionRewardVideo for the position id, and
 * the shared mOnAuVideoAdListener later marks it ready or failed and answers the one pending load
 * listener. show plays only when ready; onVideoAdComplete marks the reward as earned. On close,
 * the reward or reward-failed callback is posted 500 ms later and a listener-less reload 2000 ms
 * later. Each stage also sends an analytics event with scene, ad type, platform and position id.
 */
package com.zeus.ads.m4399;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvatix.adunion.AdUnionRewardVideo;
import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;

public class M4399RewardVideoAd implements IRewardVideoAd {


    private static final String TAG = M4399RewardVideoAd.class.getName();
    /**
     * Handler message code, sent 8000 ms after a request starts so that a request with no answer
     * stops blocking new ones.
     */
    private static final int LOADING_TIMEOUT = 1;
    /**
     * Held weakly so this ad object does not keep the activity alive; once it is collected, load
     * returns without doing anything.
     */
    private WeakReference<Activity> mReference;
    private AdUnionRewardVideo mRewardVideoAd;
    private OnAdLoadListener mOnAdLoadListener;
    private IRewardVideoAdListener mListener;
    private String mPosId;
    /**
     * Set while a request is in flight and blocks a second request; cleared by the loaded or
     * failed callbacks, by the timeout, and by destroy.
     */
    private boolean mLoading = false;
    /**
     * Set only by onVideoAdLoaded; cleared on failure, close and destroy, so readiness also needs
     * a live mRewardVideoAd.
     */
    private boolean mReady = false;
    private static final String REWARD_SCENE_PLAY_COMPLETE_TIPS = "观看完整视频获得奖励！";
    private Handler mHandler;

    /**
     * One listener instance is passed to every AdUnionRewardVideo created in load, so all
     * callbacks update the same fields.
     */
    private OnAuRewardVideoAdListener mOnAuVideoAdListener = new OnAuRewardVideoAdListener() {
        @Override
        public void onVideoAdLoaded() {
            LogUtils.d(TAG, "[m4399 video ad onAdLoad] ");
            if (mHandler != null) {
                // removeCallbacksAndMessages(null) drops the pending LOADING_TIMEOUT message so it
                // cannot clear mLoading after this result.
                mHandler.removeCallbacksAndMessages(null);
            }
            mReady = true;
            mLoading = false;

            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdLoaded();
                // Cleared so each pending load listener hears one outcome; the automatic reload
                // after close passes null, so it notifies no one.
                mOnAdLoadListener = null;
            }
            // 统计广告请求成功
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "sdk_request_ad_success";
            info.scene = mScene;
            info.adType = AdType.VIDEO;
            info.adPlat = AdPlatform.M4399_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onVideoAdShow() {
            LogUtils.d(TAG, "[m4399 video ad onVideoShow] ");
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.M4399_AD, mScene);
                mListener.onVideoPlayStart();
            }
            // Reset at play start so a completion from an earlier play cannot grant this one a
            // reward.
            mOnReward = false;
            // The tip toast appears only when the stored boolean "adguide" is true.
            if (ZeusStorageManager.getInstance().getBoolean("adguide")) {
                ToastUtils.showToast(REWARD_SCENE_PLAY_COMPLETE_TIPS);
            }
            // 统计广告显示
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "show_ad";
            info.scene = mScene;
            info.adType = AdType.VIDEO;
            info.adPlat = AdPlatform.M4399_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onVideoAdFailed(String s) {
            LogUtils.d(TAG, "m4399 video ad onRewardedVideoAdFailed : " + s);
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mReady = false;
            mLoading = false;
            if (mOnAdLoadListener != null) {
                // Code -2 marks a failure reported by the SDK, while -1 is used for local refusals
                // such as already loading, no network or not ready.
                mOnAdLoadListener.onAdError(-2, s);
                mOnAdLoadListener = null;
            }
            // 统计广告请求失败
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "sdk_request_ad_failed";
            info.scene = mScene;
            info.adType = AdType.VIDEO;
            info.adPlat = AdPlatform.M4399_AD;
            info.adPosId = mPosId;
            info.msg = s;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onVideoAdClicked() {
            LogUtils.d(TAG, "[m4399 reward video ad onRewardedVideoAdPlayClicked] ");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.M4399_AD, mScene);
            }
            // 统计广告点击
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "click_ad";
            info.scene = mScene;
            info.adType = AdType.VIDEO;
            info.adPlat = AdPlatform.M4399_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onVideoAdClosed() {
            LogUtils.d(TAG, "[m4399 video ad onAdClose]");
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.M4399_AD, mScene);
            }
            // The reward decision waits 500 ms and then reads mOnReward, which only
            // onVideoAdComplete sets to true during this play.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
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
            }, 500);
            // The used ad is dropped, so isReady and show refuse until the reload below finishes.
            mRewardVideoAd = null;
            mReady = false;
            // Reload 2000 ms after close with no listener; if the activity has been collected,
            // load returns early and nothing is requested.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    load(null);
                }
            }, 2000);
        }

        @Override
        public void onVideoAdComplete() {
            LogUtils.d(TAG, "[m4399 video ad onVideoCompletion] ");
            if (mListener != null) {
                mListener.onVideoPlayFinish();
            }
            // Read by the delayed runnable in onVideoAdClosed to choose between onAdReward and
            // onAdRewardFailed.
            mOnReward = true;
            // 统计广告可领取奖励
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "play_finish";
            info.scene = mScene;
            info.adType = AdType.VIDEO;
            info.adPlat = AdPlatform.M4399_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }
    };

    private String mScene;
    private boolean mOnReward;

    public M4399RewardVideoAd(Activity activity, String posId) {
        mReference = new WeakReference<>(activity);
        mPosId = posId;
        // Bound to the main looper, so the timeout runs on the main thread whichever thread called
        // the constructor.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == LOADING_TIMEOUT) {
                    // Only the loading flag is cleared; mOnAdLoadListener stays set, so a late
                    // loaded or failed callback still notifies it.
                    mLoading = false;
                }
            }
        };
    }

    @Override
    public void setAdListener(IRewardVideoAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public boolean isReady() {
        if (mRewardVideoAd != null && mReady) {
            LogUtils.d(TAG, "[m4399 reward ad isReady] true");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void load(OnAdLoadListener listener) {
        if (mReference == null || mReference.get() == null) {
            return;
        }
        // With a null listener, the ready, loading and no-network branches fall through: nothing
        // is reported and no request starts.
        if (mRewardVideoAd != null && mReady) {
            if (listener != null) {
                listener.onAdLoaded();
                return;
            }
        } else {
            if (mLoading) {
                LogUtils.w(TAG, "[m4399 reward video ad is loading] " + mPosId);
                if (listener != null) {
                    listener.onAdError(-1, "m4399 video ad is loading");
                    return;
                }
            } else {
                if (!NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
                    LogUtils.w(TAG, "[m4399 video ad load failed] 无网络连接");
                    if (listener != null) {
                        listener.onAdError(-1, "无网络连接");
                        return;
                    }
                } else {
                    // Kept until onVideoAdLoaded or onVideoAdFailed answers and clears it.
                    mOnAdLoadListener = listener;
                    // 统计广告请求
                    AdsEventInfo info = new AdsEventInfo();
                    info.eventName = "sdk_request_ad";
                    info.scene = mScene;
                    info.adType = AdType.VIDEO;
                    info.adPlat = AdPlatform.M4399_AD;
                    info.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(info);

                    // A new SDK object replaces any earlier one; its result arrives through
                    // mOnAuVideoAdListener.
                    mRewardVideoAd = new AdUnionRewardVideo(mReference.get(), mPosId, mOnAuVideoAdListener);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8000);
                    }
                    mLoading = true;
                }
            }

        }
    }

    @Override
    public void show(Activity activity, String scene) {
        // Scene is stored before the readiness check, so the show, click and close callbacks
        // report the scene of this call.
        mScene = scene;
        if (mRewardVideoAd != null && mReady) {
            //统计调用展示广告
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "call_show_ad";
            info.scene = mScene;
            info.adType = AdType.VIDEO;
            info.adPlat = AdPlatform.M4399_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);

            mOnReward = false;

            mRewardVideoAd.show();
        } else {
            if (mListener != null) {
                // A refused show is reported to the ad listener, because no load listener is
                // involved at this point.
                mListener.onAdError(-1, "m4399 video ad is not ready,please load first.");
            }
        }
    }

    @Override
    public void destroy() {
        // Releasing the SDK object and clearing both flags means the next load starts a new
        // request instead of answering as ready or loading.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.release();
            mRewardVideoAd = null;
        }
        mListener = null;
        mOnAdLoadListener = null;
        mReady = false;
        mLoading = false;
    }
}
