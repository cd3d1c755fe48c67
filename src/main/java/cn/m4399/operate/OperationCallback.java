package cn.m4399.operate;

import org.json.JSONObject;

/**
 * Callback of operation results.
 */
public interface OperationCallback {
    /**
     * op names the operation; info and res carry its outcome.
     */
    void onResult(String op, String from, OperationInfo info, JSONObject res);
}
