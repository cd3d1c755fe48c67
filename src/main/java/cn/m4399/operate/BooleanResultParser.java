/*
 * Reads the "result" field of a response into success (false when absent) for getSuccess; whether
 * the response succeeded is left to a JsonChecker on the "code" key.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseParser;

public class BooleanResultParser implements ResponseParser {
    private boolean success;

    public boolean getSuccess() {
        return success;
    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return new JsonChecker().key("code").check(json);
    }

    @Override
    public void parse(JSONObject json) {
        success = json.optBoolean("result");
    }
}
