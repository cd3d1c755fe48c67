/*
 * Reads the answer of a check: a code decides success, and the whole JSON is kept as text.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.ResponseParser;

import org.json.JSONObject;

/**
 * The face check's answer: codes 200 and 201 carry a result, handed back to the caller as text.
 */
public class PaymentInfo implements ResponseParser {
    private String extra = "";

    @Override
    public boolean isSuccess(int statusCode, JSONObject json) {
        // The body's code wins over the HTTP status. Without a body or a code key the HTTP status
        // decides, so HTTP 201 with no body counts as success.
        int code = json == null ? statusCode : json.optInt("code", statusCode);
        return code == 200 || code == 201;
    }

    @Override
    public void parse(JSONObject json) {
        extra = json.toString();
    }

    public String getExtra() {
        return extra;
    }
}
