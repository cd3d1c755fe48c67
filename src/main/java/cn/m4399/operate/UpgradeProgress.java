/*
 * Callback for one upgrade step; only onFinished must be written, because start and progress
 * default to doing nothing.
 */
package cn.m4399.operate;

/**
 * Follows an upgrade step (check, download, merge, install): its start, progress and result.
 */
public abstract class UpgradeProgress<T> {
    public void onStart() {
    }

    public void onProgress(long... progress) {
    }

    public abstract void onFinished(int code, String message, T data);
}
