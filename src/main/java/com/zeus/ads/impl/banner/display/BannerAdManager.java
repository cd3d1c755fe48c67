/*
 * Manages banner ads for a game host. show() checks the activity, network, banner switch and
 * scene, then asks each enabled plugin for a native banner and a regular banner ad built from its
 * configured position IDs, caches them per activity and queues them. showNextAd() takes one item
 * off the queue, detaches the previously shown ad and displays the new one in a container from
 * createContainer(), which either adds a RelativeLayout as its own window or places a FrameLayout
 * in the activity's content view. State is shared through the singleton: the queue, the
 * per-activity ad and container caches keyed by activity hashCode, and the current and hidden
 * containers. releaseActivity() and destroy() tear this state down.
 */
package com.zeus.ads.impl.banner.display;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zeus.ads.api.banner.BannerGravity;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.impl.api.ZeusAdsDebugLog;
import com.zeus.ads.impl.manager.control.AdSceneChecker;
import com.zeus.ads.impl.manager.control.AdStateController;
import com.zeus.ads.impl.manager.control.config.AdParamsConfig;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BannerAdManager {

    /**
     * Created lazily in getInstance and never reset afterwards.
     */
    private static BannerAdManager instance;

    private static final Object LOCK = new Object();

    /**
     * Tag passed to every LogUtils call in this class.
     */
    static final String TAG = "com.zeus.ads.impl.b.e.a.c";

    /**
     * Outer key is the activity's hashCode and inner key is a position ID, so a repeated show() on
     * the same activity reuses the ad object instead of asking the plugin for a new one.
     * releaseActivity empties one activity's entry and destroy empties the whole map.
     */
    private Map<Integer, Map<String, IBannerAd>> adCache = new HashMap<>(1);

    /**
     * Host callback, which may be null. show() and showNextAd report error code 1301 for a null
     * activity, 2004 for no network and 1302 for every other failure. destroy() sets it back to
     * null.
     */
    IBannerAdListener adListener;
    /**
     * Attached by showNextAd to each ad as that ad becomes current.
     */
    private IBannerAdListener innerListener = new BannerAdListener(this);

    /**
     * Package-visible state from the last show() request: the activity, the gravity as Gravity.TOP
     * or Gravity.BOTTOM, and the scene.
     */
    WeakReference<Activity> activityRef;
    int gravityFlag;
    String scene;
    /**
     * Set true by show() when candidates were queued, and cleared by showNextAd once the queue is
     * empty.
     */
    boolean pending;
    int adIndex;

    /**
     * Layout kind, then activity hashCode, then container, so each activity holds at most one
     * container of each kind and reuses it across shows.
     */
    private Map<String, Map<Integer, ViewGroup>> containerCache = new HashMap<>(2);

    /**
     * Candidates from the latest show(), in plugin order, with each plugin's native banner ahead
     * of its regular banner.
     */
    private ConcurrentLinkedQueue<BannerAdItem> adQueue;

    private IBannerAd currentAd;

    /**
     * currentContainer holds the ad on screen. hiddenContainer is the previous container, set to
     * GONE when the layout kind changed between shows.
     */
    private ViewGroup currentContainer;
    private ViewGroup hiddenContainer;

    /**
     * Both inner maps are created here, so get("FrameLayout") and get("RelativeLayout") never
     * return null later on.
     */
    private BannerAdManager() {
        containerCache.put("FrameLayout", new HashMap<>(1));
        containerCache.put("RelativeLayout", new HashMap<>(1));
        adQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static BannerAdManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new BannerAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Detaches this activity's cached containers, clears any current or hidden container that
     * belongs to it, and destroys every ad cached for it. A null activity is ignored.
     */
    public void releaseActivity(final Activity activity) {
        if (activity == null) {
            return;
        }
        // FrameLayout containers were added to this content frame by createContainer, so they are
        // removed from it here.
        ViewGroup decorView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup container = containerCache.get("FrameLayout").get(activity.hashCode());
        if (container != null) {
            // Only a container that still has a parent is detached and removed from the cache.
            if (container.getParent() != null) {
                container.removeAllViews();
                decorView.removeView(container);
                containerCache.get("FrameLayout").remove(activity.hashCode());
                if (container.equals(hiddenContainer)) {
                    hiddenContainer = null;
                } else if (container.equals(currentContainer)) {
                    currentContainer = null;
                }
            }
        }
        container = containerCache.get("RelativeLayout").get(activity.hashCode());
        if (container != null) {
            if (container.getParent() != null) {
                container.removeAllViews();
                // RelativeLayout containers were added through the WindowManager, so they are
                // removed there. A failure is only printed, and the cache entry is still removed.
                WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    try {
                        windowManager.removeView(container);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                containerCache.get("RelativeLayout").remove(activity.hashCode());
                if (container.equals(hiddenContainer)) {
                    hiddenContainer = null;
                } else if (container.equals(currentContainer)) {
                    currentContainer = null;
                }
            }
        }
        // Containers are created with the activity as their Context, so comparing hash codes finds
        // a tracked container of this activity that the cache lookups above did not clear.
        if (currentContainer != null && currentContainer.getContext() != null && currentContainer.getContext().hashCode() == activity.hashCode()) {
            currentContainer.removeAllViews();
            currentContainer = null;
        }
        if (hiddenContainer != null && hiddenContainer.getContext() != null && hiddenContainer.getContext().hashCode() == activity.hashCode()) {
            hiddenContainer.removeAllViews();
            hiddenContainer = null;
        }
        // Each ad's listener is removed before destroy() so that teardown callbacks do not reach a
        // listener.
        if (adCache != null) {
            Map<String, IBannerAd> adMap = adCache.remove(activity.hashCode());
            if (adMap != null && adMap.size() > 0) {
                for (Map.Entry<String, IBannerAd> entry : adMap.entrySet()) {
                    IBannerAd ad = entry.getValue();
                    if (ad != null) {
                        ad.setAdListener(null);
                        ad.destroy();
                    }
                }
                adMap.clear();
            }
        }
    }

    /**
     * Called by show() after the queue has been filled. Takes the head of the queue and shows it
     * in place of the current ad, or reports 1302 when the queue is empty.
     */
    void showNextAd(Activity activity, int gravity, String scene) {
        BannerAdItem adItem = adQueue.poll();
        // Example: with two items queued, the first call leaves one, so pending stays true. The
        // second call leaves none, so pending becomes false.
        if (adQueue.size() <= 0) {
            pending = false;
        }
        if (adItem != null) {
            // The old ad's listener is removed before hide(), so its callbacks no longer reach
            // innerListener.
            if (currentAd != null) {
                currentAd.setAdListener(null);
                currentAd.hide();
            }
            // The index restarts at 0 for each newly shown ad.
            adIndex = 0;
            currentAd = adItem.getAd();
            if (currentAd != null) {
                currentAd.setAdListener(innerListener);
                // createContainer may return null when adding the window fails, and that null is
                // passed to show() as it is.
                currentAd.show(activity, createContainer(adItem.getPlatform(), activity, gravity), scene);
            }
        } else {
            if (adListener != null) {
                adListener.onAdError(1302, "[banner广告展示失败] 广告无填充");
            }
            ZeusAdsDebugLog.onFailed(AdType.BANNER, scene, 1302, "[banner广告展示失败] 广告无填充");
        }
    }

    /**
     * Returns the view group the ad should render into and updates which container is current and
     * which is hidden. Returns null only when the window path fails.
     */
    private ViewGroup createContainer(AdPlatform adPlatform, Activity activity, int gravityFlag) {
        ViewGroup parent = null;
        ViewGroup container = null;
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        int flag;
        // Ads from UC_AD or GDT_AD, or any ad when the game name contains the given substring, go
        // into a separate window. All others go into the content view.
        if (adPlatform == AdPlatform.UC_AD || adPlatform == AdPlatform.GDT_AD
                || ZeusSDK.getInstance().getGameName().contains("rainbowladder")) {
            // these banners are placed in a separate window instead of the content view
            container = (RelativeLayout) containerCache.get("RelativeLayout").get(activity.hashCode());
            if (container == null) {
                container = new RelativeLayout(activity);
                containerCache.get("RelativeLayout").put(activity.hashCode(), container);
            }
            // Any gravity other than Gravity.TOP means bottom. Both choices are centred
            // horizontally.
            if (gravityFlag == Gravity.TOP) {
                flag = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                flag = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = flag;
            // FLAG_NOT_FOCUSABLE leaves key input and focus with the activity's own window.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN;
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                try {
                    // WindowManager.addView throws for a view that is already attached, so a
                    // reused container is removed first. The re-add also applies the new gravity.
                    if (container.getParent() != null) {
                        windowManager.removeView(container);
                    }
                    windowManager.addView(container, lp);
                    parent = container;
                } catch (Exception e) {
                    e.printStackTrace();
                    parent = null;
                }
            }
        } else {
            container = (FrameLayout) containerCache.get("FrameLayout").get(activity.hashCode());
            if (container == null) {
                container = new FrameLayout(activity);
                containerCache.get("FrameLayout").put(activity.hashCode(), container);
            }
            if (gravityFlag == Gravity.TOP) {
                flag = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                flag = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            // Removing and re-adding applies the new gravity and places the container last among
            // the content frame's children. removeView does nothing if the container is not a
            // child.
            decorView.removeView(container);
            decorView.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, flag));
            parent = container;
        }
        // Example: the last show used a FrameLayout and this one uses a RelativeLayout, so the
        // FrameLayout becomes GONE and is kept as hiddenContainer. If the same container is
        // reused, nothing is hidden.
        hiddenContainer = null;
        if (currentContainer != null && !currentContainer.equals(parent)) {
            currentContainer.setVisibility(View.GONE);
            hiddenContainer = currentContainer;
        }
        currentContainer = parent;
        if (currentContainer != null) {
            currentContainer.setVisibility(View.VISIBLE);
        }
        return parent;
    }

    /**
     * Public entry point. Each early return reports its reason to the listener and the debug log,
     * so exactly one of an error callback or showNextAd follows every call.
     */
    public void show(Activity activity, BannerGravity gravity, String scene) {
        LogUtils.d(TAG, "[请求展示banner广告] " + scene);
        ZeusAdsDebugLog.callShow(AdType.BANNER, scene);
        ZeusAdsDebugLog.onRequest(AdType.BANNER, scene);
        if (activity == null) {
            if (adListener != null) {
                adListener.onAdError(1301, "activity is null.");
            }
            LogUtils.e(TAG, "[banner广告请求失败] activity is null.");
            ZeusAdsDebugLog.onFailed(AdType.BANNER, scene, 1301, "activity is null.");
            return;
        }
        // These fields are stored before the network and switch checks, so they reflect this
        // request even when it fails.
        activityRef = new WeakReference<>(activity);
        gravityFlag = gravity == BannerGravity.TOP ? Gravity.TOP : Gravity.BOTTOM;
        this.scene = scene;
        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            if (adListener != null) {
                adListener.onAdError(2004, "无网络连接");
            }
            LogUtils.e(TAG, "[banner广告请求失败] 无网络连接");
            ZeusAdsDebugLog.onFailed(AdType.BANNER, scene, 2004, "无网络连接");
            return;
        }
        if (!AdStateController.isBannerEnabled()) {
            if (adListener != null) {
                adListener.onAdError(1302, "不能展示banner广告");
            }
            LogUtils.e(TAG, "[banner广告请求失败] 不能展示banner广告");
            ZeusAdsDebugLog.onFailed(AdType.BANNER, scene, 1302, "不能展示banner广告");
            return;
        }
        // Candidates left from a previous request are dropped before the queue is rebuilt.
        adQueue.clear();
        if (AdSceneChecker.canShowScene(AdType.BANNER, scene)) {
            List<IAdPlugin> list = AdStateController.getPlugins(AdType.BANNER);
            if (list != null && list.size() > 0) {
                for (IAdPlugin plugin : list) {
                    if (plugin == null) {
                        continue;
                    }
                    // A plugin whose platform has no parameter map contributes nothing.
                    Map<String, String> paramsMap = AdParamsConfig.getParams(plugin.getAdPlatform());
                    if (paramsMap != null) {
                        Map<String, IBannerAd> adMap = adCache.get(activity.hashCode());
                        if (adMap == null) {
                            adMap = new HashMap<>();
                            adCache.put(activity.hashCode(), adMap);
                        }
                        String posId = paramsMap.get("nativePosId");
                        // A native banner is only tried when the plugin supports NATIVE_BANNER and
                        // the native switch for it is on.
                        if (plugin.isSupport(AdType.NATIVE_BANNER) && AdStateController.isNativeEnabled(AdType.NATIVE_BANNER)) {
                            if (!TextUtils.isEmpty(posId)) {
                                // An ad already cached under this position ID for this activity is
                                // reused. Otherwise the plugin creates one, and it is cached only
                                // if that result is not null.
                                IBannerAd ad = adMap.get(posId);
                                if (ad == null) {
                                    ad = plugin.getNativeBannerAd(activity, posId);
                                }
                                if (ad != null) {
                                    adMap.put(posId, ad);
                                    BannerAdItem adItem = new BannerAdItem();
                                    adItem.setPlatform(plugin.getAdPlatform());
                                    adItem.setPosId(posId);
                                    adItem.setAd(ad);
                                    adQueue.offer(adItem);
                                }
                            } else {
                                LogUtils.e(TAG, "[banner广告不支持使用原生广告] 原生广告位ID为空");
                            }
                        } else {
                            LogUtils.w(TAG, "[banner广告不支持使用原生广告] 原生banner广告开关已关闭");
                        }
                        // The regular banner is checked whether or not the native branch ran. For
                        // example, two plugins that each have both IDs queue four items: native
                        // then regular for the first plugin, then the same for the second.
                        posId = paramsMap.get("bannerPosId");
                        if (!TextUtils.isEmpty(posId)) {
                            IBannerAd ad = adMap.get(posId);
                            if (ad == null) {
                                ad = plugin.getBannerAd(activity, posId);
                            }
                            if (ad != null) {
                                adMap.put(posId, ad);
                                BannerAdItem adItem = new BannerAdItem();
                                adItem.setPlatform(plugin.getAdPlatform());
                                adItem.setPosId(posId);
                                adItem.setAd(ad);
                                adQueue.offer(adItem);
                            }
                        } else {
                            LogUtils.e(TAG, "[banner广告创建失败] banner广告位ID为空");
                        }
                    }
                }
                // The first candidate is shown right away. Later ones stay in the queue for
                // further showNextAd calls.
                if (adQueue.size() > 0) {
                    pending = true;
                    showNextAd(activity, gravityFlag, this.scene);
                } else {
                    if (adListener != null) {
                        adListener.onAdError(1302, "[banner广告无法展示] 未找到可用的广告参数");
                    }
                    ZeusAdsDebugLog.onFailed(AdType.BANNER, scene, 1302, "[banner广告无法展示] 未找到可用的广告参数");
                }
            } else {
                if (adListener != null) {
                    adListener.onAdError(1302, "[banner广告无法展示] 未找到可用的广告平台");
                }
                ZeusAdsDebugLog.onFailed(AdType.BANNER, scene, 1302, "[banner广告无法展示] 未找到可用的广告平台");
            }
        } else {
            if (adListener != null) {
                adListener.onAdError(1302, "[banner广告不能展示此场景] " + scene);
            }
            ZeusAdsDebugLog.onFailed(AdType.BANNER, scene, 1302, "[banner广告不能展示此场景] " + scene);
        }
    }

    /**
     * Replaces the host callback. Passing null stops error and event reports to the host.
     */
    public void setAdListener(IBannerAdListener adListener) {
        LogUtils.d(TAG, "[banner广告设置回调监听器对象] " + adListener);
        this.adListener = adListener;
    }

    /**
     * Hides and drops the current ad, forgets the activity, empties the queue and destroys every
     * cached ad for all activities. Containers stay in containerCache, and releaseActivity is what
     * detaches them.
     */
    public void destroy() {
        LogUtils.d(TAG, "[banner广告 destroy] ");
        adListener = null;
        if (currentAd != null) {
            currentAd.hide();
            currentAd.setAdListener(null);
            currentAd = null;
        }
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        if (adQueue != null) {
            adQueue.clear();
        }
        if (adCache != null) {
            for (Map.Entry<Integer, Map<String, IBannerAd>> entry : adCache.entrySet()) {
                Map<String, IBannerAd> subMap = entry.getValue();
                if (subMap != null && subMap.size() > 0) {
                    for (Map.Entry<String, IBannerAd> entry0 : subMap.entrySet()) {
                        IBannerAd ad = entry0.getValue();
                        if (ad != null) {
                            ad.setAdListener(null);
                            ad.destroy();
                        }
                    }
                    subMap.clear();
                }
            }
            adCache.clear();
        }
    }

    /**
     * Hides only the current ad. Containers, the queue and the caches are left as they are, so a
     * later show() can reuse them.
     */
    public void hide() {
        LogUtils.d(TAG, "[banner广告 hide] ");
        if (currentAd != null) {
            currentAd.hide();
        }
    }

}
