/*
 * Parses a privacy popup reply once isSuccess sees code 200 and a result key. The popup object
 * supplies the title, content and up to two button names, the reject object supplies its own
 * content and two button names, and version is read from the top level.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

class PrivacyPopupResponse implements ResponseParser {
	String title;
	String content;
	String leftButtonName;
	String rightButtonName;
	String rejectContent;
	String rejectLeftButtonName;
	String rejectRightButtonName;
	int version;

	@Override
	public boolean isSuccess(int statusCode, JSONObject json) {
		return new JsonChecker().expectValue(200, "code").requireKey("result").check(json);
	}

	@Override
	public void parse(JSONObject json) {
		JSONObject popup = json.optJSONObject("popup");
		if (popup != null) {
			title = popup.optString("title");
			content = popup.optString("content");
			JSONArray btns = popup.optJSONArray("buttons");
			if (btns != null) {
				// Index 0 is the left button and index 1 the right; a missing entry leaves that
				// name null rather than empty.
				JSONObject btn1 = btns.optJSONObject(0);
				if (btn1 != null) {
					leftButtonName = btn1.optString("name");
				}
				JSONObject btn2 = btns.optJSONObject(1);
				if (btn2 != null) {
					rightButtonName = btn2.optString("name");
				}
			}
		}
		JSONObject reject = json.optJSONObject("reject");
		if (reject != null) {
			rejectContent = reject.optString("content");
			JSONArray btns = reject.optJSONArray("buttons");
			if (btns != null) {
				JSONObject btn1 = btns.optJSONObject(0);
				if (btn1 != null) {
					rejectLeftButtonName = btn1.optString("name");
				}
				JSONObject btn2 = btns.optJSONObject(1);
				if (btn2 != null) {
					rejectRightButtonName = btn2.optString("name");
				}
			}
		}
		// Defaults to 0 when absent.
		version = json.optInt("version");
	}
}
