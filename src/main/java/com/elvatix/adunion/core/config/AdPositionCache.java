/*
 * Keeps a static concurrent map of AdPositionMeta per key, where the key joins ad type and union
 * position id.
 */
package com.elvatix.adunion.core.config;

import com.elvatix.adunion.core.model.AdPositionMeta;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告位配置缓存，key：广告类型_广告位id
 */
class AdPositionCache {
    private static final Map<String, AdPositionMeta> cache = new ConcurrentHashMap<>();

    static void clear() {
        cache.clear();
    }

    static void put(String key, AdPositionMeta meta) {
        cache.put(key, meta);
    }

    /**
     * Returns null for a key that was never put or was cleared.
     */
    static AdPositionMeta get(String key) {
        return cache.get(key);
    }
}
