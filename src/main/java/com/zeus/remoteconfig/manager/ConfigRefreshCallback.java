/*
 * Stores a successful key-value answer directly into the manager's keyValues field.
 * ConfigCacheCallback inherits the same onSuccess for cached data.
 */
package com.zeus.remoteconfig.manager;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.cache.KeyValueCallback;

import java.util.HashMap;

/**
 * Applies the key-value configs returned by a remote request to the manager.
 */
class ConfigRefreshCallback implements KeyValueCallback {

    final RemoteConfigManager manager;

    ConfigRefreshCallback(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(HashMap<String, String> data) {
        // A null or empty answer keeps the previous map, so a blank response never wipes configs
        // that are already loaded.
        if (data != null && data.size() > 0) {
            // The map object itself is assigned, not copied; later changes to it show in the
            // manager.
            manager.keyValues = data;
        }
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        LogUtils.w(RemoteConfigManager.TAG, "[fetch remote key-value config failed] code=" + errCode + ",msg=" + errMsg);
    }
}
