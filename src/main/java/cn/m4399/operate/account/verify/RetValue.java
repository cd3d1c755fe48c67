/*
 * Wraps the JSON values a verify page returned; jsonfy() gives their JSON text and needs a
 * non-null object.
 */
package cn.m4399.operate.account.verify;

import org.json.JSONObject;

/**
 * What a verify page hands back; sent again with the login request as its "captcha" parameter.
 */
public class RetValue {
    private final JSONObject mValues;

    public RetValue(JSONObject values) {
        mValues = values;
    }

    public String jsonfy() {
        return mValues.toString();
    }
}
