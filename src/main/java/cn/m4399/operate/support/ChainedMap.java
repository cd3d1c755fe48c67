package cn.m4399.operate.support;

import java.util.LinkedHashMap;

/**
 * A map filled by chained calls, kept in insertion order.
 */
public class ChainedMap<K, V> extends LinkedHashMap<K, V> {
    public ChainedMap<K, V> chain(K key, V value) {
        put(key, value);
        return this;
    }
}
