/*
 * Asynchronous answer carrying a list of ConfigInfo entries on success, or an error code with a
 * message.
 */
package com.zeus.remoteconfig.cache;

import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.List;

public interface RemoteConfigCallback {
    void onSuccess(List<ConfigInfo> data);

    void onFailed(int errCode, String errMsg);
}
