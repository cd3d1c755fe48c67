/*
 * Each load call gives one callback; ChainFactory calls load on start and again on reload.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.ResultCallback;

/** Loads data, each time it is asked, and hands the result to the callback. */
public interface DataLoader<T> {
    void load(ResultCallback<T> callback);
}
