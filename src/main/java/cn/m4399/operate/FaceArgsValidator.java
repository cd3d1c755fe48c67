/*
 * Runs checks in a fixed order and returns the first failure as an AlResult with code 184 and a
 * message. If every check passes, the result has CODE_OK. Both public checks end with the client
 * check, so an order or agreement problem is reported before a missing client.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;

/**
 * Checks a request before it goes to the server; a failure carries code 184, shown as a toast.
 */
class FaceArgsValidator {
    static final int CODE_INVALID = 184;

    AlResult<Void> validateOrder(Activity activity, FvClient client, FvWorkOrder order) {
        if (!ActivityChecker.isValid(activity)) {
            return fail("页面已关闭，无法进行人脸识别");
        }
        if (order == null || TextUtils.isEmpty(order.uid) || TextUtils.isEmpty(order.orderNo)) {
            return fail("人脸识别参数错误：缺少用户或订单");
        }
        return validateClient(client);
    }

    /**
     * Unlike validateOrder, this check does not look at an activity.
     */
    AlResult<Void> validateAgreement(FvClient client, String agreementNo) {
        if (TextUtils.isEmpty(agreementNo)) {
            return fail("人脸识别参数错误：缺少协议编号");
        }
        return validateClient(client);
    }

    private AlResult<Void> validateClient(FvClient client) {
        if (client == null || TextUtils.isEmpty(client.id)) {
            return fail("人脸识别未初始化");
        }
        // A pass carries success true and an empty message. FaceVerifyState.onArgsChecked reads
        // success() to decide whether the run goes on.
        return new AlResult<>(AlResult.CODE_OK, true, "");
    }

    private AlResult<Void> fail(String message) {
        return new AlResult<>(CODE_INVALID, false, message);
    }
}
