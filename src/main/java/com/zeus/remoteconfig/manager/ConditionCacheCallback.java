/*
 * Receives condition configs loaded from RemoteConfigCache on behalf of RemoteConfigManager. A
 * non-empty list replaces the manager's conditional configs through updateConfigs, a null or empty
 * list leaves them untouched, and a failure is only logged as a warning.
 */
package com.zeus.remoteconfig.manager;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.cache.RemoteConfigCallback;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.List;

class ConditionCacheCallback implements RemoteConfigCallback {

    final RemoteConfigManager manager;

    ConditionCacheCallback(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(List<ConfigInfo> data) {
        // An empty result is ignored rather than passed on, because updateConfigs would otherwise
        // have nothing to replace the current entries with.
        if (data != null && data.size() > 0) {
            manager.updateConfigs(data);
        }
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        LogUtils.w(RemoteConfigManager.TAG, "[fetch remote condition config cache failed] code=" + errCode + ",msg=" + errMsg);
    }
}
