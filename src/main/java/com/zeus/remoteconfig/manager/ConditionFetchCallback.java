/*
 * Receives condition configs from the ConfigRequester request that refresh issues. A non-empty
 * list replaces the manager's conditional configs through updateConfigs, a null or empty list
 * leaves them as they are, and a failure only logs a warning.
 */
package com.zeus.remoteconfig.manager;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.cache.RemoteConfigCallback;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.List;

class ConditionFetchCallback implements RemoteConfigCallback {

    final RemoteConfigManager manager;

    ConditionFetchCallback(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(List<ConfigInfo> data) {
        if (data != null && data.size() > 0) {
            manager.updateConfigs(data);
        }
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        LogUtils.w(RemoteConfigManager.TAG, "[fetch remote condition config failed] code=" + errCode + ",msg=" + errMsg);
    }
}
