/*
 * Pairs a data loader with a handler chain. start builds the chain once and loads. reload loads
 * again and restarts the same chain with the new result.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

/** Loads data and runs each result through the handler chain it creates; reload loads again. */
public abstract class ChainFactory<T> {
    protected final Activity activity;
    private final DataLoader<T> loader;
    private HandlerChain<T> chain;

    public ChainFactory(Activity activity, DataLoader<T> loader) {
        this.activity = activity;
        this.loader = loader;
    }

    protected abstract HandlerChain<T> createChain();

    public void start() {
        chain = createChain();
        reload();
    }

    public void reload() {
        loader.load(new ResultCallback<T>() {
            @Override
            public void onResult(AlResult<T> result) {
                // chain stays null until start runs, so reload must not be called first.
                chain.restart(result);
            }
        });
    }
}
