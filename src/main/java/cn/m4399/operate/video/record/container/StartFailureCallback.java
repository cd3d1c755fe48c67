/*
 * Receives each periodic storage result. A BAD result flags the service as short of storage and
 * stops it, and onDestroy then shows the storage dialog; an OK result leaves recording running.
 */
package cn.m4399.operate.video.record.container;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

class StartFailureCallback implements ResultCallback<Void> {
    final RecordStartTask task;

    StartFailureCallback(RecordStartTask task) {
        this.task = task;
    }

    @Override
    public void onResult(AlResult<Void> result) {
        if (!result.success()) {
            task.callback.service.storageInsufficient = true;
            task.callback.service.stopSelf();
        }
    }
}
