/*
 * Every read and write goes to the private "zeus_cache" preferences of the context that ZeusSDK
 * holds, so ZeusSDK must have a context before the first use.
 */
package com.zeus.core.impl.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zeus.core.impl.ZeusSDK;

/**
 * The SDK's own small key-value store (a private preferences file).
 */
public class ZeusCache {
    private static final ZeusCache INSTANCE = new ZeusCache();

    public static ZeusCache getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ZeusSDK.getInstance().getContext().getSharedPreferences("zeus_cache", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        // Missing keys read as false, null and 0, which isLogin and isAgreePrivacyPolicy rely on.
        return prefs().getBoolean(key, false);
    }

    public void saveBoolean(String key, boolean value) {
        // apply writes to disk later, but the new value can be read at once.
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return prefs().getString(key, null);
    }

    public void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }
}
