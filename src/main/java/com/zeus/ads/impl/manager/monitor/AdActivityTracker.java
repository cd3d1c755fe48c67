/*
 * Releases the banners tied to activities as those activities are destroyed, using one lifecycle
 * callback registered on the application.
 */
package com.zeus.ads.impl.manager.monitor;

import android.app.Activity;

import com.zeus.ads.impl.banner.display.BannerAdManager;

import cn.m4399.operate.support.component.ActivityLifecycleAdapter;

/**
 * 跟踪游戏Activity：销毁时释放它的banner
 */
public class AdActivityTracker {
    private static boolean sTracking;

    public static synchronized void track(Activity activity) {
        // The static flag means registration happens at most once per process, so later calls with
        // any activity do nothing; synchronized stops two first calls from both registering.
        if (activity == null || sTracking) {
            return;
        }
        sTracking = true;
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityDestroyed(Activity a) {
                BannerAdManager.getInstance().releaseActivity(a);
            }
        });
    }
}
