/*
 * A synchronized countdown; onResult runs on the thread that delivers the last result, while it
 * still holds the lock.
 */
package cn.m4399.operate.support;

/**
 * Waits for a number of results and reports once when all are in: the first failure, or success.
 */
public abstract class ResultCollector {
    private int pending;
    private AlResult<?> failure;

    public ResultCollector(int count) {
        this.pending = count;
    }

    public synchronized void collect(AlResult<?> result) {
        // Once the count is used up, further results are dropped; a count of zero or less never
        // reports.
        if (pending <= 0) {
            return;
        }
        if (!result.success() && failure == null) {
            failure = result;
        }
        if (--pending == 0) {
            AlResult<?> r = failure == null ? AlResult.OK : failure;
            onResult(r.code(), r.message());
        }
    }

    public abstract void onResult(int code, String message);
}
