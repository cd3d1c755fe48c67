/*
 * retry forwards straight to onRetry, so implementers write only onRetry.
 */
package cn.m4399.operate.flavor.ea.utils.handler.preset;

/** Asked to load again when the user retries; retry is the handlers' name for it. */
public interface RetryListener {
    void onRetry();

    default void retry() {
        onRetry();
    }
}
