/*
 * Periodic task that asks RecordService for a storage check and passes a StartFailureCallback,
 * which stops the service when space runs short.
 */
package cn.m4399.operate.video.record.container;

class RecordStartTask implements Runnable {
    final RecordStartCallback callback;

    RecordStartTask(RecordStartCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.service.checkStorageAndReport(callback.checker, new StartFailureCallback(this));
    }
}
