/*
 * Contract for per-pay-code rules that turn a status answer into a result, plus two shared results
 * the rules can return.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;

import org.json.JSONObject;

/**
 * The rules that read a pay status answer of the server, per pay code.
 */
public interface PayStatusApi {
    /**
     * Processing uses code 2 but is still marked successful, so callers must compare codes to tell
     * it apart from SUCCESS_RESULT.
     */
    AlResult<Void> SUCCESS_RESULT = new AlResult<>(AlResult.CODE_OK, true,
            ResUtils.getString("m4399_ope_pay_status_success_details"));
    AlResult<Void> PROCESSING_RESULT = new AlResult<>(2, true,
            ResUtils.getString("m4399_ope_pay_status_processing_details"));

    /** The status the answer tells. */
    AlResult<Void> parseStatus(JSONObject json);

    /** The status when the polling gives up without a final answer. */
    AlResult<Void> queryStatus();
}
