package cn.m4399.operate;

/** The callback of a {@link ProgressTask}: a {@link JobCallback} under the task's name. */
public interface ProgressCallback<T> extends JobCallback<T> {
}
