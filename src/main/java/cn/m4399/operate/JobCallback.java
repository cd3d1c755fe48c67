/*
 * Declares the four notifications of a background job; progress is a fraction from 0 to 1.
 */
package cn.m4399.operate;

/**
 * Hears a background job: start and progress (0..1), then its result or its failure. Called on the
 * main thread.
 */
public interface JobCallback<T> {
    void onStart();

    void onProgressUpdate(float progress);

    void onSuccess(T result);

    void onError(Throwable cause);
}
