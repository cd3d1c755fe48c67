/*
 * parse fills the public fields from one JSON object. A missing key becomes an empty string, since
 * optString does not return null.
 */
package cn.m4399.operate.fv;

import org.json.JSONObject;

/**
 * A button of a face-verify popup: its text and what it does. Callers read the kind of action as
 * action or as type; both hold the same value.
 */
public class FVButtonInfo {
    public String name;
    public String action;
    public String type;
    public String value;
    public String verifyData;
    public String narrativeKey;

    public void parse(JSONObject data) {
        // A null object leaves every field as it was.
        if (data == null) return;
        name = data.optString("name");
        type = action = data.optString("type");
        value = data.optString("value");
        verifyData = data.optString("verify_data");
        narrativeKey = data.optString("narrative_key");
    }
}
