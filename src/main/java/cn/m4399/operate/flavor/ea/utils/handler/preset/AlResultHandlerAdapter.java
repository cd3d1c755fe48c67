/*
 * Adapts a single-method AlResultListener to the AlResultHandler interface: every result goes
 * straight to the listener, and the delegate callback is never used.
 */
package cn.m4399.operate.flavor.ea.utils.handler.preset;

import cn.m4399.operate.AlResultHandler;
import cn.m4399.operate.AlResultCallback;
import cn.m4399.operate.support.AlResult;

public class AlResultHandlerAdapter<T> implements AlResultHandler<T> {

    private final AlResultListener<T> handler;

    public AlResultHandlerAdapter(AlResultListener<T> handler) {
        this.handler = handler;
    }

    @Override
    public void handle(AlResult<T> result, AlResultCallback<T> delegate) {
        handler.onResult(result);
    }
}
