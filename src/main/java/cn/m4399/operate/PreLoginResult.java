/*
 * Holds a pre-login answer: the code, the message and the raw JSON. A fresh instance carries a
 * code that is not a success.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/** Answer of the China Mobile SDK's pre-login; a fresh one counts as no pre-login yet. */
class PreLoginResult {
    static final int SUCCESS = 103000;

    /**
     * This default differs from SUCCESS, so an answer that is null or never parsed is never a
     * success.
     */
    int code = 80104;
    String message = "";
    String detail = "";

    static PreLoginResult parse(JSONObject ret) {
        return read(new PreLoginResult(), ret);
    }

    /**
     * Generic so a subclass can be filled by the same reader and get its own type back.
     */
    static <T extends PreLoginResult> T read(T result, JSONObject ret) {
        if (ret != null) {
            result.code = ret.optInt("resultCode", result.code);
            // desc is preferred, and resultDesc is used when desc is absent.
            result.message = ret.optString("desc", ret.optString("resultDesc"));
            result.detail = ret.toString();
        }
        return result;
    }

    boolean isSuccess() {
        return code == SUCCESS;
    }
}
