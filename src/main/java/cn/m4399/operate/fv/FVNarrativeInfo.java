/*
 * Holds a narrative dialog's texts, its first-time flag and up to two buttons, read from JSON by
 * parse; a null object leaves every field untouched.
 */
package cn.m4399.operate.fv;

import org.json.JSONArray;
import org.json.JSONObject;

public class FVNarrativeInfo {
    public boolean onlyFirst;
    public String title;
    public String content;

    public FVButtonInfo firstButton = new FVButtonInfo();
    public FVButtonInfo secondButton = new FVButtonInfo();

    public void parse(JSONObject data) {
        if (data == null) {
            return;
        }

        onlyFirst = data.optInt("only_first") == 1;
        title = data.optString("title");
        content = data.optString("content");

        JSONArray buttons = data.optJSONArray("buttons");
        // Buttons past the second are ignored, and any missing slot keeps its fresh FVButtonInfo.
        if (buttons != null) {
            if (buttons.length() > 0) {
                firstButton.parse(buttons.optJSONObject(0));
            }
            if (buttons.length() > 1) {
                secondButton.parse(buttons.optJSONObject(1));
            }
        }
    }
}
