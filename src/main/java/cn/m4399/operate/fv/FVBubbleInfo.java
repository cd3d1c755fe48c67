/*
 * Holds one bubble payload read from JSON by parse: a first-time flag, title, content, a close
 * button and the first entry of the buttons array.
 */
package cn.m4399.operate.fv;

import org.json.JSONArray;
import org.json.JSONObject;

public class FVBubbleInfo {
    public boolean onlyFirst;
    public String title;
    public String content;

    public FVButtonInfo closeButton;
    public FVButtonInfo button;

    public void parse(JSONObject data) {
        onlyFirst = data.optInt("only_first") == 1;
        title = data.optString("title");
        content = data.optString("content");

        // Both buttons are always replaced with fresh instances, so a missing close_btn or an
        // empty buttons array leaves them unparsed rather than null.
        closeButton = new FVButtonInfo();
        JSONObject closeButtonData = data.optJSONObject("close_btn");
        if (closeButtonData != null) {
            closeButton.parse(closeButtonData);
        }

        JSONArray buttons = data.optJSONArray("buttons");
        button = new FVButtonInfo();
        if (buttons != null && buttons.length() > 0) {
            button.parse(buttons.optJSONObject(0));
        }
    }
}
