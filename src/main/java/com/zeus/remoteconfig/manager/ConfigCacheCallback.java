/*
 * Reuses ConfigRefreshCallback's onSuccess, so cached key-values replace the manager's map only
 * when non-empty. A failure is only logged, with a message that names the cache.
 */
package com.zeus.remoteconfig.manager;

import com.zeus.log.api.LogUtils;

/**
 * Applies the key-value configs read from the local cache to the manager, as a remote answer is.
 */
class ConfigCacheCallback extends ConfigRefreshCallback {

    ConfigCacheCallback(RemoteConfigManager manager) {
        super(manager);
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        LogUtils.w(RemoteConfigManager.TAG, "[fetch remote key-value config cache failed] code=" + errCode + ",msg=" + errMsg);
    }
}
