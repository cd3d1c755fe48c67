/*
 * Passes a result through an ordered list of handlers one step at a time. handle gives the result
 * to the next handler together with the chain, and that handler continues the chain by calling
 * handle again. A shared index tracks the progress, and restart rewinds it.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.AlResult;

import java.util.ArrayList;
import java.util.List;

public class HandlerChain<T> implements AlResultCallback<T> {
    private final List<AlResultHandler<T>> handlers;
    /**
     * Position of the next handler; once it passes the last handler, handle does nothing.
     */
    private int index;

    public HandlerChain(List<AlResultHandler<T>> handlers) {
        this.handlers = handlers;
    }

    @Override
    public synchronized void handle(AlResult<T> r) {
        if (handlers.size() > index) {
            // The index is increased before process, so a handler that calls handle reaches the
            // following handler; for example, index 0 runs handler 0 and leaves index 1.
            AlResultHandler<T> alResultHandler = handlers.get(index++);
            alResultHandler.process(r, this);
        }
    }

    public synchronized void restart(AlResult<T> r) {
        // Rewinds, so the same chain can process a result again from the first handler.
        index = 0;
        handle(r);
    }

    public static class Builder<T> {
        private final List<AlResultHandler<T>> handlers = new ArrayList<>();

        public Builder<T> add(AlResultHandler<T> handler) {
            handlers.add(handler);
            return Builder.this;
        }

        public HandlerChain<T> build() {
            // Copies the list, so later adds to the builder do not change a chain that is already
            // built.
            return new HandlerChain<>(new ArrayList<>(handlers));
        }
    }
}
