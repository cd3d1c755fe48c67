/*
 * Holds the confirm popup parsed from server JSON. Every field defaults to an empty value, so a
 * view can read the fields before any parse or without one.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's confirm popup before a payment: content, tips, two buttons (text and action type)
 * and an optional detail link (game-box tool page or web page).
 */
public class FvConfig {
    public String content = "";
    public String tips = "";
    public Button firstButton = new Button();
    public Button secondButton = new Button();
    // The same buttons as drawn: first on the left, second on the right.
    public Button leftButton = firstButton;
    public Button rightButton = secondButton;
    public Detail detail = new Detail();

    public static class Button {
        public String text = "";
        public String type = "";
    }

    public static class Detail {
        public String title = "";
        public int boxId;
        public String boxUrl = "";
        public String url = "";
    }

    public void parse(JSONObject json) {
        content = json.optString("content");
        tips = json.optString("tips");
        JSONArray buttons = json.optJSONArray("buttons");
        Button[] targets = {firstButton, secondButton};
        // Only the first two entries of "buttons" are read. A missing array or a non-object entry
        // leaves that button as it was, and a button's text comes from its "name" key.
        for (int i = 0; buttons != null && i < targets.length; i++) {
            JSONObject b = buttons.optJSONObject(i);
            if (b != null) {
                targets[i].text = b.optString("name");
                targets[i].type = b.optString("type");
            }
        }
        JSONObject d = json.optJSONObject("detail");
        if (d != null) {
            detail.title = d.optString("title");
            detail.boxId = d.optInt("box_id");
            detail.boxUrl = d.optString("box_url");
            detail.url = d.optString("url");
        }
    }
}
