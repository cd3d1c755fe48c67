/*
 * Holds one server verification instruction and maps it onto the launcher's dialog types.
 * parseFrom fills the fields from a JSON object and reads absent strings as empty through
 * optString, so apiUrl is never null after parsing.
 */
package cn.m4399.operate.account.verify;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyModel {
    /**
     * These constants are the internal codes the launcher switches on. They differ from the JSON
     * "type" values, which parseFrom translates.
     */
    public static final int TYPE_GENERIC = 1;
    public static final int TYPE_WEB_DIALOG = 2;
    public static final int TYPE_CLOSE_DIALOG = 3;
    public static final int TYPE_SM_VERIFY = 4;
    public static final int TYPE_CONFIRM = 5;

    protected int type;
    protected String apiUrl;
    protected String abId;
    protected String message;
    protected String content;
    protected String buttonText;
    protected String buttonFunc;

    public void parseFrom(JSONObject json, String fallbackMsg) {
        message = fallbackMsg;
        apiUrl = json.optString("url");
        abId = json.optString("ab_id");

        JSONObject config = json.optJSONObject("config");
        if (config != null) {
            content = config.optString("content");
            JSONArray array = config.optJSONArray("buttons");
            if (array != null && array.length() > 0) {
                // Only the first button entry is read; later entries are ignored.
                buttonText = array.optJSONObject(0).optString("name");
                buttonFunc = array.optJSONObject(0).optString("func");
            }
        }

        // optInt yields 0 when "type" is absent, so a missing type takes the URL branch. A URL
        // containing "click-get.html" gives TYPE_CLOSE_DIALOG and any other URL gives
        // TYPE_WEB_DIALOG. The value 1 maps to generic, 2 to SM, 3 to confirm, and anything else
        // to generic.
        int jsonType = json.optInt("type");
        if (jsonType == 0) {
            type = apiUrl.contains("click-get.html") ? TYPE_CLOSE_DIALOG : TYPE_WEB_DIALOG;
        } else if (jsonType == 1) {
            type = TYPE_GENERIC;
        } else if (jsonType == 2) {
            type = TYPE_SM_VERIFY;
        } else if (jsonType == 3) {
            type = TYPE_CONFIRM;
        } else {
            type = TYPE_GENERIC;
        }
    }

    @Override
    public String toString() {
        return "VerifyModel{" +
                "type=" + type +
                ", api='" + apiUrl + '\'' +
                ", abId='" + abId + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
