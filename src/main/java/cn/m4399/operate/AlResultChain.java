/*
 * Runs an API result through two handlers in a fixed order: a network-error retry handler that can
 * call reload() to load the data again, then an adapter that passes the result to the caller's
 * callback. It builds on ChainFactory and uses the activity and reload() it inherits from there.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.flavor.ea.utils.handler.preset.AlResultHandlerAdapter;
import cn.m4399.operate.flavor.ea.utils.handler.preset.AlResultHandlerNetworkErrorRetry;
import cn.m4399.operate.flavor.ea.utils.handler.preset.AlResultListener;
import cn.m4399.operate.flavor.ea.utils.handler.preset.RetryListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

/**
 * The chain to handle {@linkplain AlResult results} from api request.
 * <p>
 */
public class AlResultChain<T> extends ChainFactory<T> {
    private final ResultCallback<T> callback;

    public AlResultChain(Activity activity, DataLoader<T> loader, ResultCallback<T> callback) {
        super(activity, loader);
        this.callback = callback;
    }

    /**
     * Wraps the callback so the result reaches it unchanged through onFinished.
     */
    protected AlResultHandler<T> createResultHandler() {
        return new AlResultHandlerAdapter<>(new AlResultListener<T>() {
            @Override
            public void onResult(AlResult<T> r) {
                callback.onFinished(r);
            }
        });
    }

    /**
     * Uses the inherited activity for the retry handler, and a retry simply reloads the data.
     */
    protected AlResultHandler<T> createRetryHandler() {
        return new AlResultHandlerNetworkErrorRetry<>(
                activity,
                new RetryListener() {
                    @Override
                    public void onRetry() {
                        reload();
                    }
                });
    }

    @Override
    protected HandlerChain<T> createChain() {
        // The retry handler is added first, so it sees each result before the callback handler
        // does, because HandlerChain runs handlers in the order they were added.
        return new HandlerChain.Builder<T>()
                .add(createRetryHandler())
                .add(createResultHandler())
                .build();
    }
}
