/*
 * Adapts the AdUnion SDK into the Zeus ad plugin API, covering splash, banner, interstitial,
 * native, reward video and full-screen video ads. init() reads the app id from the configs and
 * starts the SDK right away if the privacy policy is already agreed; otherwise the SDK is started
 * when onPrivacyPolicyAgree() is invoked later. Success is recorded in the static sInit flag,
 * which every factory method checks. Until the SDK reports success, each factory returns null.
 */
package com.zeus.ads.m4399;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elvatix.adunion.AdUnionSDK;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPluginAdapter;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.PersonalizedSwitchListener;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.log.api.LogUtils;

import java.util.Map;

/**
 * Des: 4399广告处理逻辑
 */
public class M4399Ad extends IAdPluginAdapter implements PrivatePolicyCallback, PersonalizedSwitchListener {

    private static final String TAG = M4399Ad.class.getName();

    /**
     * Static, so it is shared by every adapter instance. It is set only from the SDK init
     * callbacks, and becomes true asynchronously after AdUnionSDK.init returns.
     */
    public static boolean sInit = false;
    /**
     * Comes from the "adAppId" config entry. It stays null if init() has not run or the key is
     * absent, and then initM4399Ad does nothing.
     */
    private String mAppId;

    @Override
    public AdPlatform getAdPlatform() {
        return AdPlatform.M4399_AD;
    }

    @Override
    public boolean isSupport(AdType adType) {
        return adType == AdType.SPLASH
                || adType == AdType.BANNER
                || adType == AdType.INTERSTITIAL
                || adType == AdType.NATIVE
                || adType == AdType.VIDEO
                || adType == AdType.FULLSCREEN_VIDEO;
    }

    @Override
    public void init(Context application, Map<String, String> configs) {
        LogUtils.i(TAG, "[M4399 ad plugin init] version=v4.0.0");
        LogUtils.i(TAG, "[M4399 ad sdk init] version=" + AdUnionSDK.getSDKVersion());
        mAppId = configs.get("adAppId");
        if (ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
            onPrivacyPolicyAgree();
        }
    }

    @Override
    public void onPrivacyPolicyAgree() {
        // This uses the SDK-wide context rather than the context passed to init(), so it works
        // when the call comes later from the privacy callback.
        Context context = ZeusSDK.getInstance().getContext();
        initM4399Ad(context);
    }

    private void initM4399Ad(Context context) {
        // A repeat call after success, or a call with no app id, is ignored. After a failure sInit
        // stays false, so another consent call retries.
        if (!sInit && !TextUtils.isEmpty(mAppId)) {
            LogUtils.d(TAG, "[m4399 ad sdk init] appId = " + mAppId);
            AdUnionSDK.init(context, mAppId, ZeusSDK.getInstance().isDebugMode(), new OnAuInitListener() {
                @Override
                public void onSucceed() {
                    LogUtils.d(TAG, "[m4399 ad sdk init success] ");
                    sInit = true;
                }

                @Override
                public void onFailed(String s) {
                    LogUtils.d(TAG, "[m4399 ad sdk init failed] " + s);
                    sInit = false;
                }
            });
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public IBannerAd getBannerAd(Activity act, String posId) {
        LogUtils.d(TAG, "[getBannerAd] activity=" + act + ",posId=" + posId);
        if (!sInit) {
            LogUtils.e(TAG, "[m4399 ad is not init] ");
            return null;
        }
        if (act != null && !TextUtils.isEmpty(posId)) {
            return new M4399BannerAd(act, posId);
        }
        return null;
    }

    @Override
    public ISplashAd getSplashAd(Activity act, String posId, String title, String desc, String scene) {
        LogUtils.d(TAG, "[getSplashAd] activity=" + act + ",posId=" + posId + ",title=" + title + ",desc=" + desc + ",scene=" + scene);
        if (!sInit) {
            LogUtils.e(TAG, "[m4399 ad is not init] ");
            return null;
        }
        if (act != null && !TextUtils.isEmpty(posId)) {
            // Unlike the other factories, the splash wrapper gets the app id instead of the
            // activity; the activity is only checked for null.
            return new M4399SplashAd(posId, mAppId);
        }
        return null;
    }

    @Override
    public IInterstitialAd getInterstitialAd(Activity act, String posId) {
        LogUtils.d(TAG, "[getInterstitialAd] activity = " + act + ",posId = " + posId);
        if (!sInit) {
            LogUtils.e(TAG, "[m4399 ad is not init] ");
            return null;
        }
        if (act != null && !TextUtils.isEmpty(posId)) {
            return new M4399InterstitialAd(act, posId);
        }
        return null;
    }

    @Override
    public IRewardVideoAd getRewardVideoAd(Activity act, String posId) {
        LogUtils.d(TAG, "[getRewardVideoAd] activity = " + act + ",posId = " + posId);
        if (!sInit) {
            LogUtils.e(TAG, "[m4399 ad is not init] ");
            return null;
        }
        if (act != null && !TextUtils.isEmpty(posId)) {
            return new M4399RewardVideoAd(act, posId);
        }
        return null;
    }

    @Override
    public IFullScreenVideoAd getFullScreenVideoAd(Activity act, String posId) {
        LogUtils.d(TAG, "[getFullScreenVideoAd] activity = " + act + ",posId = " + posId);
        if (!sInit) {
            LogUtils.e(TAG, "[m4399 ad is not init] ");
            return null;
        }
        if (act != null && !TextUtils.isEmpty(posId)) {
            return new M4399FullScreenVideoAd(act, posId);
        }
        return null;
    }

    @Override
    public INativeAd getNativeAd(Activity act, String posId) {
        LogUtils.d(TAG, "[getNativeAd] activity = " + act + ",posId = " + posId);
        if (!sInit) {
            LogUtils.e(TAG, "[m4399 ad is not init] ");
            return null;
        }
        if (act != null && !TextUtils.isEmpty(posId)) {
            return new M4399NativeAd(act, posId);
        }
        return null;
    }

    @Override
    public void personalizedSwitch(boolean b) {
        if (sInit) {
            AdUnionSDK.setPersonalizeEnabled(b);
        }
    }
}
