/*
 * Parses a server answer by storing the whole JSON in isSuccess, so parse has nothing left to do.
 * All getters and their aliases read that stored object.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseParser;

/**
 * A server answer kept as raw JSON, for callers that read the fields themselves: every answer
 * counts (one that is not JSON as an empty object), the caller judges its code.
 */
public class ActivationReport implements ResponseParser {
    private JSONObject json = new JSONObject();

    @Override
    public boolean isSuccess(int statusCode, JSONObject json) {
        // A null answer becomes an empty object so the getters never see null. Returning true lets
        // every status code through to the caller.
        this.json = json == null ? new JSONObject() : json;
        return true;
    }

    @Override
    public void parse(JSONObject result) {
        // The whole answer was kept by isSuccess.
    }

    /** The whole answer. */
    public JSONObject getJson() {
        return json;
    }

    public JSONObject json() {
        return getJson();
    }

    public JSONObject toJson() {
        return getJson();
    }

    /** The answer's "result" object, or null. */
    public JSONObject getPayload() {
        // optJSONObject gives null when "result" is missing or is not an object.
        return json.optJSONObject("result");
    }

    public JSONObject getParams() {
        return getPayload();
    }

    @Override
    public String toString() {
        return "ActivationReport" + json;
    }
}
