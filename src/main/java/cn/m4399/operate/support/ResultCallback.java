/*
 * A callback with three entry points that all end in onResult, so implementers write only
 * onResult.
 */
package cn.m4399.operate.support;

/**
 * Receives the result of a job. Callers use onResult, onFinished and handle; onResult does the work.
 */
public interface ResultCallback<T> {
    void onResult(AlResult<T> result);

    default void onFinished(AlResult<T> result) {
        onResult(result);
    }

    default void handle(AlResult<T> result) {
        onResult(result);
    }
}
