/*
 * Records the current step of one verification for debug logs and keeps the processing flag.
 * onStart raises the flag and each step that ends a run lowers it. Every callback updates step and
 * logs it together with the order given to setOrder.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;

/**
 * The step a verification is at. processing holds from onStart until a step ends it: a failed
 * check, a server answer that does not start the SDK, a failed SDK login or the SDK's finish.
 */
class FaceVerifyState {
    /**
     * volatile, so a change made on one thread is seen by readers on another.
     */
    volatile boolean processing;
    private FvWorkOrder order;
    private String step = "idle";

    void setOrder(FvWorkOrder order) {
        this.order = order;
    }

    void onStart() {
        processing = true;
        step("start");
    }

    void onArgsChecked(AlResult<Void> result) {
        step("args checked: " + result.code());
        if (!result.success()) {
            processing = false;
        }
    }

    void onVerifyRequested() {
        step("verify requested");
    }

    void onVerifyResponse(AlResult<FaceVerifyArgs> result) {
        step("verify response: " + result.code());
        FaceVerifyArgs args = result.data();
        // The flag is assigned here, not only cleared. It stays true only for code 200 with args
        // holding every required field; any other answer ends the run.
        processing = result.code() == 200 && args != null && args.hasRequiredFields();
    }

    void onSdkInit() {
        step("sdk init");
    }

    void onLogin(FaceVerifyArgs args, FaceVerifyResult result) {
        step("sdk login: " + result);
        // DEFAULT is compared by identity and means no answer yet, so the run goes on. Any other
        // result ends it.
        if (result != FaceVerifyResult.DEFAULT) {
            processing = false;
        }
    }

    void onSdkStart(Activity activity) {
        step("sdk start on " + activity);
    }

    void onFinish(FaceVerifyArgs args, FaceVerifyResult result) {
        step("finish: " + result);
        processing = false;
    }

    private void step(String name) {
        step = name;
        Logger.debug("FaceVerify %s: %s", order, step);
    }
}
