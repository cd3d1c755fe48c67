/*
 * Returns a value loaded through the Callable, calling it again once ttlMillis have passed since
 * the last successful load, or on every get while the value is null.
 */
package cn.m4399.operate;

import java.util.concurrent.Callable;

import cn.m4399.operate.support.Logger;

/**
 * Cache that reload data when cache expired.
 */
public class ExpiringCache<T> {
    private final Callable<T> loader;
    private final long ttlMillis;
    private long loadedAt;
    private T value;

    public ExpiringCache(Callable<T> loader, long ttlMillis) {
        this.loader = loader;
        this.ttlMillis = ttlMillis;
    }

    public T get() {
        final boolean expired = System.currentTimeMillis() - loadedAt >= ttlMillis;
        if (value == null || expired) {
            Logger.debug("##: data outdated: %s", expired);

            try {
                value = loader.call();
                loadedAt = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }
}
