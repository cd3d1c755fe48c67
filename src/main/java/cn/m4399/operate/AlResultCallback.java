/*
 * The chain side of a result hand-off; onResult only forwards to handle, so either name can be
 * called.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.AlResult;

/** Takes a result on along a chain; onResult is the handlers' name for it. */
public interface AlResultCallback<T> {
    void handle(AlResult<T> r);

    default void onResult(AlResult<T> r) {
        handle(r);
    }
}
