/*
 * A singleton that passes every lookup straight to RemoteConfigManager and holds no values itself,
 * so results are whatever RemoteConfigManager holds at the moment of the call.
 */
package com.zeus.core.impl.storage;

import com.zeus.remoteconfig.manager.RemoteConfigManager;

/**
 * The switches the SDK's server sets for the game (e.g. "adguide"), as its remote config holds them.
 */
public class ZeusStorageManager {
    private static final ZeusStorageManager INSTANCE = new ZeusStorageManager();

    public static ZeusStorageManager getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key) {
        return RemoteConfigManager.getInstance().getBoolean(key);
    }

    public String getString(String key) {
        return RemoteConfigManager.getInstance().getString(key);
    }

    /**
     * containsKey tells a missing key apart from one set to false or empty.
     */
    public boolean containsKey(String key) {
        return RemoteConfigManager.getInstance().containsKey(key);
    }
}
