/*
 * A Runnable posted by RemoteConfigCache that writes one config string under its key and then sets
 * the shared has-cache flag.
 */
package com.zeus.remoteconfig.cache;

import com.zeus.core.impl.cache.ZeusCache;

class SaveConfigTask implements Runnable {
    final String key;
    final String value;

    SaveConfigTask(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        ZeusCache.getInstance().saveString(key, value);
        ZeusCache.getInstance().saveBoolean(RemoteConfigCache.KEY_REMOTE_CONFIG_HAS_CACHE, true);
    }
}
