/*
 * isOpen negates the cached close_personalized flag; toggle flips the state, saves the new flag
 * and tells ServiceManager, and refreshIcon mirrors the state in an icon's selected flag.
 */
package com.zeus.core.impl.usercenter;

import android.widget.ImageView;

import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.service.ServiceManager;

/**
 * The personalised-ads switch: kept as "close_personalized" in the SDK cache and pushed to the
 * services (the ad plugins).
 */
public class PersonalizedSwitch {

    public static boolean isOpen() {
        return !ZeusCache.getInstance().getBoolean("close_personalized");
    }

    public static void toggle() {
        boolean open = !isOpen();
        // Starting from open: open becomes false, true is saved, and false is sent to the
        // services.
        ZeusCache.getInstance().saveBoolean("close_personalized", !open);
        ServiceManager.getInstance().personalizedSwitch(open);
    }

    public static void refreshIcon(ImageView icon) {
        icon.setSelected(isOpen());
    }
}
