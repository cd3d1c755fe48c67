/*
 * Gives the ad SDK version string for a platform.
 */
package com.zeus.ads.impl.manager.control.platform;

import com.elvatix.adunion.AdUnionSDK;
import com.zeus.ads.api.plugin.AdPlatform;

/**
 * 各广告平台SDK的版本
 */
public class AdPlatformVersions {

    public static String getSdkVersion(AdPlatform adPlatform) {
        // Only M4399_AD asks its SDK; every other platform, and null, gets an empty string.
        if (adPlatform == AdPlatform.M4399_AD) {
            return AdUnionSDK.getSDKVersion();
        }
        return "";
    }
}
