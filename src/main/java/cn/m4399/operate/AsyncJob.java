/*
 * The job reports back through the given JobCallback, not through a return value.
 */
package cn.m4399.operate;

/** A job that a {@link TaskExecutor} runs on one of its threads. */
public interface AsyncJob<T> {
    void run(JobCallback<T> callback);
}
