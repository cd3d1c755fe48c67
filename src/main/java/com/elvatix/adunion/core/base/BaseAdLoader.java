/*
 * Enforces a per-class cooldown on ad loads, shared across all instances through one static map.
 */
package com.elvatix.adunion.core.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录每种加载器上次请求的时间，冷却时间内不再请求
 */
public abstract class BaseAdLoader {

    private static final Map<String, Long> lastLoadTimes = new ConcurrentHashMap<>();

    /**
     * With coolingTime 30 and a last load 10 s ago, this returns true and leaves the map alone;
     * otherwise it records now and returns false, and zero or less disables the check.
     */
    protected boolean isCoolingDown(long coolingTime) {
        String key = getClass().getName();
        long now = System.currentTimeMillis();
        Long last = lastLoadTimes.get(key);
        if (coolingTime > 0 && last != null && now - last < coolingTime * 1000) {
            return true;
        }
        lastLoadTimes.put(key, now);
        return false;
    }
}
