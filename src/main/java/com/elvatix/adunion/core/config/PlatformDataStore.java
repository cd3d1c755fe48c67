/*
 * Forwards lookups of PlatformData by platform id to AdConfigStore.
 */
package com.elvatix.adunion.core.config;

import com.elvatix.adunion.core.model.PlatformData;

public class PlatformDataStore {

    public static PlatformData getPlatformData(String platform) {
        return AdConfigStore.getPlatformData(platform);
    }
}
