/*
 * Single shared entry point for the ad module. It holds the current activity weakly along with the
 * application context, forwards no-ad settings and reward-button reports to the controller and
 * analytics classes, and answers version and payment queries. getActivity and getAppContext return
 * null until onActivityInit receives a non-null activity, or until setAppContext is called for the
 * context. shouldShowAdTip combines the cached no-ad flag, the configured no-ad amount, the
 * player's accumulated payment and the controller's availability check. Once payment reaches the
 * threshold it caches the no-ad flag.
 */
package com.zeus.ads.impl.manager;

import android.app.Activity;
import android.content.Context;

import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.manager.control.AdStateController;
import com.zeus.ads.impl.manager.monitor.AdActivityTracker;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;

public class AdManager {
    private static final String TAG = "com.zeus.ads.impl.b.a";
    private static AdManager instance;
    private static final Object lock = new Object();
    /**
     * Held weakly so the manager does not keep a finished activity alive; getActivity returns null
     * once the activity is collected.
     */
    private WeakReference<Activity> activityRef;
    private Context appContext;

    private AdManager() {
    }

    /**
     * The first call creates the instance under the lock, and the second null check inside stops
     * two threads that both passed the outer check from creating two instances.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取Activity，注意：如果过期，返回null
     */
    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * 初始化，传入Activity实例
     */
    public void onActivityInit(Activity activity) {
        LogUtils.d(TAG, "[int] " + activity);
        // 设置Activity和App上下文
        if (activity != null) {
            // A null activity leaves the earlier context and activity reference unchanged, but
            // controller initialisation and tracking below still run.
            setAppContext(activity.getApplicationContext());
            activityRef = new WeakReference<>(activity);
        }
        // 初始化控制器
        AdStateController.init();
        // 设置广告生命周期管理
        AdActivityTracker.track(activity);
    }

    /**
     * 设置App上下文
     */
    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * 上报激励视频广告，点击次数
     */
    public void reportRewardButtonClick(String message) {
        ZeusAdsAnalytics.clickRewardAdButton(message);
    }

    /**
     * 设置不展示广告
     */
    public void setNoAd(boolean noAd) {
        // The plain switch always passes false for isNoAdAmount.
        applyNoAd(noAd, false);
    }

    public void applyNoAd(boolean noAd, boolean isNoAdAmount) {
        AdStateController.setNoAd(noAd, isNoAdAmount);
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * 上报激励视频广告，展示次数
     */
    public void reportShowRewardButton(String message) {
        ZeusAdsAnalytics.showRewardAdButton(message);
    }

    /**
     * 上报激励视频广告，直接激励次数
     */
    public void reportRewardComplete(String message) {
        ZeusAdsAnalytics.reportAdRewardComplete(message);
    }

    /**
     * 获取免广告的累充游戏金额(单位：元)
     */
    public float getNoAdAmount() {
        float noAdAmount = AdStateController.getNoAdAmount();
        LogUtils.d(TAG, "[no ad amount] " + noAdAmount);
        return noAdAmount;
    }

    /**
     * 获取累充金额(单位：元)
     */
    public float getPayAmount() {
        // The SDK's payment value is divided by 100 to give yuan; for example, 1250 becomes 12.5.
        float amount = ZeusSDK.getInstance().getPayAmount() / 100F;
        LogUtils.d(TAG, "[pay amount] " + amount);
        return amount;
    }

    /**
     * 广告SDK的版本号
     */
    public int getSdkVersionCode() {
        // Integer form of the version name returned by getSdkVersion: 40003 matches "v4.0.3".
        return 40003;
    }

    /**
     * 广告SDK的版本名称
     */
    public String getSdkVersion() {
        return "v4.0.3";
    }

    /**
     * 是否有接入广告
     */
    public boolean isAdIncluded() {
        // True when either ad integration is flagged in ZeusSDK.
        boolean isAdIncluded = ZeusSDK.getInstance().isAddAd() || ZeusSDK.getInstance().isAddHermesAd();
        LogUtils.d(TAG, "[isIncludeAd] " + isAdIncluded);
        return isAdIncluded;
    }

    /**
     * 是否需要显示“移除广告”
     *
     * @return 返回TRUE表示需要显示
     */
    public boolean shouldShowAdTip() {
        boolean showAdTip = false;
        if (isAdIncluded()) {
            // 是否已免广告
            boolean isNoAd = ZeusCache.getInstance().getBoolean("ads_is_no_ad");
            float noAdAmount = getNoAdAmount();
            if (!isNoAd) {
                // 显示的条件：广告可用
                showAdTip = true;
                // A no-ad amount of zero or less turns off payment-based removal. With an amount
                // of 30, a payment of 30.0 saves the flag and hides the tip, while 29.99 keeps the
                // tip subject to the availability check.
                if (noAdAmount > 0) {
                    // 累充金额达到免广告的金额时，将不在显示
                    if (getPayAmount() >= noAdAmount) {
                        ZeusCache.getInstance().saveBoolean("ads_is_no_ad", true); // 缓存免广告
                        showAdTip = false;
                        LogUtils.d(TAG, "[pay amount] >= " + noAdAmount);
                    }
                }
                // 检查广告状态是否可用
                if (showAdTip) {
                    // Even when the player has not paid enough, the tip shows only if the
                    // controller reports that ads are currently available.
                    showAdTip = AdStateController.isAdAvailable();
                }
            } else {
                showAdTip = false;
                LogUtils.d(TAG, "[pay amount] >= " + noAdAmount);
            }
        }
        LogUtils.d(TAG, "[showAdTip] " + showAdTip);
        return showAdTip;
    }
}
