/*
 * Polls a payment status on the shared executor and reports once on the main thread. start()
 * builds the query on the caller's thread, then calls it up to sMaxTries times, sleeping
 * sIntervalMs after every try that throws or is not final. The first final status wins; otherwise
 * defaultResult() is reported. Subclasses supply the query through createQuery() or
 * createCallable(), and may change isFinal() or the fallback.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Polls a pay status in the background until it is final (paid or failed) or the tries run out,
 * then tells the callback once on the main thread.
 */
public abstract class StatusTask {
    public static final AlResult<Void> PROCESSING = new AlResult<>(2, false,
            ResUtils.stringId("m4399_ope_pay_status_processing_details"));
    static int sMaxTries = 5;
    static long sIntervalMs = 1000;

    /**
     * Counts tries over the task's whole life and is never reset, so a second start() on the same
     * task only gets the tries that are left.
     */
    protected final AtomicInteger retryCount = new AtomicInteger();
    protected String url;
    protected String api;
    private final ResultCallback<Void> callback;

    protected StatusTask(ResultCallback<Void> callback) {
        this.callback = callback;
    }

    public void start() {
        // Built before anything is queued, so a subclass without a query makes start() throw here,
        // on the caller's thread.
        final Callable<AlResult<Void>> query = createQuery();
        AppContextHolder.executor().execute(new Runnable() {
            @Override
            public void run() {
                AlResult<Void> status = null;
                // With sMaxTries 5 and sIntervalMs 1000, a status that never becomes final gives
                // five queries and about five seconds of sleep before the fallback.
                while (retryCount.incrementAndGet() <= sMaxTries) {
                    try {
                        status = query.call();
                    } catch (Exception e) {
                        status = null;
                    }
                    if (status != null && isFinal(status)) {
                        break;
                    }
                    // Dropping a non-final status means only a final one can survive the loop.
                    status = null;
                    try {
                        Thread.sleep(sIntervalMs);
                    } catch (InterruptedException e) {
                        // An interrupt stops polling; status is null at this point, so the
                        // fallback result is reported.
                        break;
                    }
                }
                final AlResult<Void> result = status != null ? status : defaultResult();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /** Paid (0) and failed (3) end the polling. */
    protected boolean isFinal(AlResult<Void> status) {
        return status.code() == 0 || status.code() == 3;
    }

    /** The result when the tries ran out without a final status. */
    protected AlResult<Void> defaultResult() {
        return doRequest();
    }

    protected AlResult<Void> doRequest() {
        return PROCESSING;
    }

    /** One poll; subclasses give it under either name. */
    protected Callable<AlResult<Void>> createQuery() {
        return createCallable();
    }

    protected Callable<AlResult<Void>> createCallable() {
        throw new UnsupportedOperationException(getClass().getName() + " has no status query");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{url=" + url + ", api=" + api + ", tries=" + retryCount + '}';
    }
}
