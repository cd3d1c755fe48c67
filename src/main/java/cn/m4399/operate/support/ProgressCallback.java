package cn.m4399.operate.support;

/**
 * Follows a long task: start, progress, and its end as a result (onSuccess/onError end in
 * onFinished).
 */
public interface ProgressCallback<T> {
    default void onStart() {
    }

    /** Progress as numbers, e.g. bytes done and bytes in all. */
    default void onProgress(long... progress) {
    }

    /** Progress as a fraction from 0 to 1. */
    default void onProgressUpdate(float progress) {
    }

    default void onSuccess(T data) {
        onFinished(new AlResult<T>(AlResult.OK, data));
    }

    default void onError(Throwable cause) {
        onFinished(new AlResult<T>(AlResult.CODE_FAILED, false, String.valueOf(cause.getMessage())));
    }

    default void onFinished(AlResult<T> result) {
    }
}
