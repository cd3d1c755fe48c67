/*
 * Process-wide switch that turns banners off once it is tripped.
 */
package com.zeus.ads.impl.manager.monitor;

import com.zeus.ads.impl.banner.display.BannerAdManager;
import com.zeus.log.api.LogUtils;

/**
 * 防止banner连续点击：触发后本次运行不再展示banner
 */
public class AdFrequencyGuard {
    private static final String TAG = "AdFrequencyGuard";
    private static boolean sBlocked;

    /**
     * Every call trips the block and hides the current banner. Nothing shown here clears sBlocked,
     * so AdStateController.isBannerEnabled stays false until the process restarts.
     */
    public static void checkClick() {
        LogUtils.w(TAG, "[banner clicked too often] banner is off");
        sBlocked = true;
        BannerAdManager.getInstance().hide();
    }

    public static boolean isBlocked() {
        return sBlocked;
    }
}
