/*
 * Checks again after a state change whether banners are allowed, and hides the shown banner when
 * they are not.
 */
package com.zeus.ads.impl.manager.helper;

import com.zeus.ads.impl.banner.display.BannerAdManager;
import com.zeus.ads.impl.manager.control.AdStateController;

/**
 * banner 状态变化后检查是否还能展示，不能时收起
 */
public class BannerAdHelper {

    public static void update() {
        // Nothing is ever shown here: while banners are still enabled the call does nothing.
        if (!AdStateController.isBannerEnabled()) {
            BannerAdManager.getInstance().hide();
        }
    }
}
