/*
 * Runs SafeTask work on a shared pool that starts with no threads, grows to at most 30 and drops
 * threads left idle for 60 seconds. While doWork runs, the pool thread carries the task's own
 * uncaught-exception handler. The no-argument constructor's handler prints the stack trace. The
 * session constructor's handler adds the exception to the session log and reports error 200025.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a shared thread pool; uncaught exceptions go to the task's handler.
 */
public class TaskRunner {
    /**
     * A SynchronousQueue holds no tasks, so each task is handed straight to an idle or new thread.
     * With 30 threads already busy, execute throws and the task is refused.
     */
    private static final ExecutorService executor = new ThreadPoolExecutor(0, 30, 60,
            TimeUnit.SECONDS, new SynchronousQueue<>());

    public static void executeSafely(SafeTask task) {
        try {
            executor.execute(task);
        } catch (Exception e) {
            // A refused task never runs; instead its handler gets the exception on the caller's
            // thread.
            task.uncaughtHandler.uncaughtException(Thread.currentThread(), e);
        }
    }

    public static abstract class SafeTask implements Runnable {
        private final Thread.UncaughtExceptionHandler uncaughtHandler;

        protected SafeTask() {
            uncaughtHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    ex.printStackTrace();
                }
            };
        }

        @Override
        public void run() {
            Thread.currentThread().setUncaughtExceptionHandler(uncaughtHandler);
            doWork();
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }

        protected SafeTask(final Context context, final SessionCache session) {
            uncaughtHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(final Thread thread, final Throwable ex) {
                    session.getLogBean().exceptions.add(ex);
                    SessionErrorReporter.with(context).report("200025", "发生未知错误", session, null);
                }
            };
        }

        protected abstract void doWork();
    }
}
