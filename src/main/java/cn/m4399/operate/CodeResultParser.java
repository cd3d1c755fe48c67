/*
 * Counts a response as successful when its JSON "code" field is 200 or 201, ignoring the code
 * argument; a missing field reads as 0 and fails, and parse keeps nothing.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseParser;

class CodeResultParser implements ResponseParser {

    static final int CODE_CREATED = 201;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        final int codeOnPayload = json.optInt("code");
        return codeOnPayload == 200 || codeOnPayload == 201;
    }

    public static boolean isCreated(int code) {
        return code == CODE_CREATED;
    }

    @Override
    public void parse(JSONObject json) {
    }
}
