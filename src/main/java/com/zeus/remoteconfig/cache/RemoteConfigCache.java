/*
 * Stores remote config strings in ZeusCache and reads them back, passing results to callbacks.
 * Condition config sits under one key and is decrypted with ZeusSDK before being parsed as a list
 * of ConfigInfo. Key-value config sits under another key and is parsed directly as a JSON object.
 * Saves are wrapped in a SaveConfigTask and posted through ZeusSDK, and that task also sets the
 * shared has-cache flag that hasCache reads.
 */
package com.zeus.remoteconfig.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.core.impl.KeyType;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.HashMap;
import java.util.List;

public class RemoteConfigCache {
    /**
     * Package-private so that SaveConfigTask can set it; one flag covers both kinds of config, so
     * it does not say which one was stored.
     */
    static final String KEY_REMOTE_CONFIG_HAS_CACHE = "KEY_REMOTE_CONFIG_HAS_CACHE";
    private static final String KEY_REMOTE_CONDITION_CONFIG = "KEY_REMOTE_CONDITION_CONFIG";
    private static final String KEY_REMOTE_KEY_VALUE_CONFIG = "REMOTE_KEY_VALUE_CONFIG";

    /**
     * 获取缓存的条件远程配置
     */
    public static void loadConditionConfig(RemoteConfigCallback callback) {
        String configStr = ZeusCache.getInstance().getString(KEY_REMOTE_CONDITION_CONFIG);
        if (!TextUtils.isEmpty(configStr)) {
            try {
                // Loading decrypts with TYPE_A, but saveConditionConfig stores its argument
                // unchanged, so callers must save text already in the form this decryption
                // accepts.
                String decryptConfig = ZeusSDK.getInstance().decryption(configStr, KeyType.TYPE_A);
                if (!TextUtils.isEmpty(decryptConfig)) {
                    List<ConfigInfo> configInfos = JSON.parseArray(decryptConfig, ConfigInfo.class);
                    if (configInfos != null) {
                        if (callback != null) {
                            callback.onSuccess(configInfos);
                        }
                        // This return is the only success path. An empty store, an empty
                        // decryption result, a null parse or any thrown exception all fall through
                        // to the -100 failure below.
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onFailed(-100, "No cache.");
        }
    }

    /**
     * 获取缓存的键值对远程配置
     */
    public static void loadKeyValueConfig(KeyValueCallback callback) {
        String keyValueString = ZeusCache.getInstance().getString(KEY_REMOTE_KEY_VALUE_CONFIG);
        if (!TextUtils.isEmpty(keyValueString)) {
            try {
                // Unlike the condition config, this value is read as plain JSON with no decryption
                // step.
                HashMap<String, String> keyValueMap = JSON.parseObject(keyValueString, HashMap.class);
                if (keyValueMap != null) {
                    if (callback != null) {
                        callback.onSuccess(keyValueMap);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onFailed(-100, "No cache.");
        }
    }

    /**
     * 存储条件远程配置至缓存
     */
    public static void saveConditionConfig(String conditionConfig) {
        saveAsync(KEY_REMOTE_CONDITION_CONFIG, conditionConfig);
    }


    /**
     * 存储KeyValue远程配置至缓存
     */
    public static void saveKeyValueConfig(String keyValueConfig) {
        saveAsync(KEY_REMOTE_KEY_VALUE_CONFIG, keyValueConfig);
    }


    // 通过ZeusSDK投递存储任务
    private static void saveAsync(String key, String value) {
        ZeusSDK.getInstance().post(new SaveConfigTask(key, value));
    }

    public static boolean hasCache() {
        return ZeusCache.getInstance().getBoolean(KEY_REMOTE_CONFIG_HAS_CACHE);
    }
}
