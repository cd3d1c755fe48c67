/*
 * Base class with empty hooks; subclasses override only the ones they need.
 */
package cn.m4399.operate.support;

/**
 * Follows a long task such as a download: its start, its progress and its result. The task
 * reports the result through onResult, which hands it to onFinished.
 */
public abstract class ProgressCallback<T> {
    public void onStart() {
    }

    /** Progress as numbers, e.g. bytes done and bytes in all. */
    public void onProgress(long... progress) {
    }

    /**
     * An override of onResult that does not call super skips onFinished.
     */
    public void onResult(AlResult<T> result) {
        onFinished(result);
    }

    public void onFinished(AlResult<T> result) {
    }
}
