/*
 * Holds a timeout-detection flag for callback adapters; it is fixed at construction and is false
 * with the no-argument constructor.
 */
package com.elvatix.adunion.impl.base;

/**
 * 广告回调适配的基类
 */
public class BaseAdapter {
    protected final boolean enableTimeoutDetection;

    public BaseAdapter() {
        this(false);
    }

    public BaseAdapter(boolean enableTimeoutDetection) {
        this.enableTimeoutDetection = enableTimeoutDetection;
    }
}
