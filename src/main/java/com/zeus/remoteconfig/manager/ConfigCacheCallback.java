package com.zeus.remoteconfig.manager;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.cache.KeyValueCallback;

import java.util.HashMap;

/**
 * Applies the key-value configs read from the local cache to the manager.
 */
class ConfigCacheCallback implements KeyValueCallback {

    final RemoteConfigManager manager;

    ConfigCacheCallback(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(HashMap<String, String> data) {
        if (data != null && data.size() > 0) {
            manager.keyValues = data;
        }
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        LogUtils.w(RemoteConfigManager.TAG, "[fetch remote key-value config cache failed] code=" + errCode + ",msg=" + errMsg);
    }
}
