/*
 * Builds the chain factories for activation. The check uses AlResultChain. The report builds a
 * one-handler chain that passes every result straight to the callback.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.flavor.ea.utils.handler.preset.AlResultHandlerAdapter;
import cn.m4399.operate.flavor.ea.utils.handler.preset.AlResultListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

/** The activation requests: the check offers a retry on network errors, the report does not. */
class ActivationRequester {
    /**
     * Nothing loads until the caller calls start on the returned factory.
     */
    static <T> ChainFactory<T> newCheck(Activity activity, DataLoader<T> loader, ResultCallback<T> callback) {
        return new AlResultChain<>(activity, loader, callback);
    }

    static <T> ChainFactory<T> newReport(Activity activity, DataLoader<T> loader, final ResultCallback<T> callback) {
        return new ChainFactory<T>(activity, loader) {
            @Override
            protected HandlerChain<T> createChain() {
                // Every result, success or failure, reaches the callback unchanged; no handler
                // here stops or retries it.
                return new HandlerChain.Builder<T>().add(new AlResultHandlerAdapter<>(new AlResultListener<T>() {
                    @Override
                    public void onResult(AlResult<T> result) {
                        callback.onResult(result);
                    }
                })).build();
            }
        };
    }
}
