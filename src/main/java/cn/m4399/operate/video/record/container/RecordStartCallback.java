/*
 * Completes the CHECK_STORAGE step for RecordService. On a successful check with a prepared
 * recorder it starts MediaRecorder, sets container state 3 and schedules RecordStartTask on the
 * service's scheduler. A failed check, a missing recorder or an exception dismisses the suspension
 * window and resets state to 1.
 */
package cn.m4399.operate.video.record.container;

import cn.m4399.operate.StorageChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.video.record.sus.SuspensionManager;

import java.util.concurrent.TimeUnit;

class RecordStartCallback implements ResultCallback<Void> {
    final RecordService service;
    final StorageChecker checker;

    RecordStartCallback(RecordService service, StorageChecker checker) {
        this.service = service;
        this.checker = checker;
    }

    @Override
    public void onResult(AlResult<Void> result) {
        if (!result.success() || service.recorder == null) {
            SuspensionManager.getInstance().dismiss();
            service.getContainer().state = 1;
            return;
        }

        // The first periodic check runs 5 minutes after start and then every 10 minutes, at 5, 15,
        // 25 minutes and so on, until the scheduler is shut down.
        try {
            // Start to record indeed
            service.recorder.mediaRecorder.start();
            service.getContainer().state = 3;

            // Check periodically
            service.scheduler.scheduleAtFixedRate(
                    new RecordStartTask(this), 5, 10, TimeUnit.MINUTES);
        } catch (Exception e) {
            SuspensionManager.getInstance().dismiss();
            ToastUtils.show(ResUtils.getString("m4399_record_msg_error_recording"));
            service.getContainer().state = 1;
            e.printStackTrace();
        }
    }
}
