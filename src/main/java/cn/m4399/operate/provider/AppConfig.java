package cn.m4399.operate.provider;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseParser;

/**
 * The SDK's config as the server gives it at init.
 */
public class AppConfig implements ResponseParser {

    @Override
    public boolean isSuccess(int statusCode, JSONObject json) {
        return json.optInt("code") == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
    }
}
