/*
 * A LinkedHashMap whose opt tells an absent key from a key mapped to null: only an absent key
 * returns def. chain returns the map for further puts.
 */
package cn.m4399.operate.support;

import java.util.LinkedHashMap;

/**
 * A map filled by chained calls, kept in insertion order.
 */
public class ChainedMap<K, V> extends LinkedHashMap<K, V> {
    public V opt(K key, V def) {
        return containsKey(key) ? get(key) : def;
    }

    public ChainedMap<K, V> chain(K key, V value) {
        put(key, value);
        return this;
    }
}
