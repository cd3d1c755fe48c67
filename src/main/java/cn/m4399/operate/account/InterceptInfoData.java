/*
 * Parsed agreement-prompt response: the text for AgreementDialog, plus the label and action string
 * of an ok and a cancel button.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.support.network.ResponseParser;

import org.json.JSONObject;

class InterceptInfoData implements ResponseParser {
    String title;
    String content;
    String tips;
    String read;
    String okName;
    String cancelName;
    String okFunc;
    String cancelFunc;

    @Override
    public boolean isSuccess(int statusCode, JSONObject data) {
        // Accepts only responses that JsonChecker passes with code 200; parse then fills the
        // fields.
        return new JsonChecker()
                .expect(200, "code")
                .resultKey("result")
                .check(data);
    }

    @Override
    public void parse(JSONObject data) {
        title = data.optString("title");
        content = data.optString("content");
        tips = data.optString("tips");
        read = data.optString("read");
        // A missing btn_ok or btn_cancel object leaves both its name and func null, while a
        // present object without a name yields an empty string; AgreementDialog treats both as no
        // label.
        JSONObject posJson = data.optJSONObject("btn_ok");
        okName = posJson == null ? null : posJson.optString("name");
        okFunc = posJson == null ? null : posJson.optString("func");
        JSONObject negJson = data.optJSONObject("btn_cancel");
        cancelName = negJson == null ? null : negJson.optString("name");
        cancelFunc = negJson == null ? null : negJson.optString("func");
    }
}
