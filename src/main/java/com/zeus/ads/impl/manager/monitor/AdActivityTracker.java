package com.zeus.ads.impl.manager.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zeus.ads.impl.banner.display.BannerAdManager;

/**
 * 跟踪游戏Activity：销毁时释放它的banner
 */
public class AdActivityTracker {
    private static boolean sTracking;

    public static synchronized void track(Activity activity) {
        if (activity == null || sTracking) {
            return;
        }
        sTracking = true;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                BannerAdManager.getInstance().releaseActivity(a);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }
}
