/*
 * Runs each job on a fixed-size thread pool and hands the job its callback to call itself; once
 * shutdown has been called, new jobs are dropped without notice.
 */
package cn.m4399.operate;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private final ExecutorService executor;

    public TaskExecutor(int numThreads) {
        executor = Executors.newFixedThreadPool(numThreads);
    }

    public <T> void execute(final AsyncJob<T> task, final JobCallback<T> callback) {
        if (executor.isShutdown())
            return;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The callback is not invoked here; the job decides when to call it.
                task.run(callback);
            }
        });
    }

    public void shutdown() {
        executor.shutdown();
    }
}
