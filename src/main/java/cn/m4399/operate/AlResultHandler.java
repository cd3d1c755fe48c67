/*
 * A chain step gets the result and the chain to pass it on to; process only forwards to handle.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.AlResult;

/** One step of a {@link HandlerChain}: passes the result on through the chain, or keeps it. */
public interface AlResultHandler<T> {
    void handle(AlResult<T> result, AlResultCallback<T> chain);

    default void process(AlResult<T> result, AlResultCallback<T> chain) {
        handle(result, chain);
    }
}
