package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

/**
 * 异步任务基类，{@link #runWithCallback(ProgressCallback)}
 * 方法在异步线程中运行，{@link ProgressCallback} 的回调方法都在主线程中执行。
 *
 * <p>运行流程大致如下：
 *
 * <pre class="prettyprint">{@code
 *
 * 1. #runWithCallback(ProgressCallback) 回调方法开始:
 *      ProgressCallback.onStart()
 *      ProgressCallback.onProgressUpdate(0)
 *
 * 2. 运行异步任务 #doInBackground(ProgressListener):
 *      ProgressListener.onProgress(...)
 *
 * 3. 任务成功:
 *      ProgressCallback.onProgressUpdate(1)
 *      ProgressCallback.onSuccess(#doInBackground 的返回值)
 *
 * 4. 任务失败（抛出异常）:
 *      ProgressCallback.onError(#doInBackground 抛出的异常)
 *
 * }</pre>
 *
 * <p>在执行的过程中，进度由任务自行控制。
 *
 * @param <T> #doInBackground 的返回值类型
 */
public abstract class ProgressTask<T> implements AsyncJob<T> {
    /**
     * Every callback is posted to the main looper, whatever thread runs the task.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 执行过程的进度回调接口
     */
    protected interface ProgressListener {
        void onProgress(float progress);
    }

    /**
     * 执行异步任务，如果想使用进度回调，必须通过 {@link ProgressListener#onProgress(float)} 方法，否则进度不会更新。
     *
     * @param listener 进度回调接口
     * @return 返回泛型类型
     */
    protected abstract T doInBackground(ProgressListener listener);

    /**
     * 使用指定的异步任务执行器执行 {@link #runWithCallback(ProgressCallback)} 方法，所有回调方法都在主线程中运行。
     *
     * @param executor 异步任务执行器
     * @param callback 进度回调监听
     */
    public void executeOn(TaskExecutor executor, ProgressCallback<T> callback) {
        executor.execute(this, callback);
    }

    /**
     * 执行异步任务，此方法在调用者的线程中运行，{@link ProgressCallback} 的回调方法都在主线程中执行。
     *
     * @param callback 进度回调监听
     */
    @Override
    public void run(JobCallback<T> callback) {
        runWithCallback(callback);
    }

    final void runWithCallback(final JobCallback<T> callback) {
        // Callbacks: onStart()
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                callback.onProgressUpdate(0.0f);
            }
        });
        try {
            // Execute the task
            final T result = doInBackground(new ProgressListener() {
                @Override
                public void onProgress(final float progress) {
                    // Callbacks: onProgressUpdate(progress)
                    mainHandler.post(new Runnable() {
                        public void run() {
                            callback.onProgressUpdate(progress);
                        }
                    });
                }
            });
            // Callbacks: onSuccess()
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgressUpdate(1.0f);
                    callback.onSuccess(result);
                }
            });
        } catch (final Throwable cause) {
            // Callbacks: onError(throwable)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(cause);
                }
            });
        }
    }
}
