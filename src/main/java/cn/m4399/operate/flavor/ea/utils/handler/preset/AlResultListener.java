/*
 * Generic over the result's payload type T, with one call per result.
 */
package cn.m4399.operate.flavor.ea.utils.handler.preset;

import cn.m4399.operate.support.AlResult;

/** Hears the result at the end of a handler chain. */
public interface AlResultListener<T> {
    void onResult(AlResult<T> result);
}
