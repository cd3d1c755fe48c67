/*
 * Reads the VIP tip of the pay page from its JSON. parse() copies each field with org.json's opt
 * getters, so missing keys become empty strings, 0 or false instead of errors.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The VIP part of the pay page.
 */
public class VipPanel {

    /**
     * The tip under the price: the VIP level the payment reaches. Levels are keyed "1".."n" with
     * the score each needs; a payment earns money * ratio + offset points.
     */
    public static class VipTip {
        public boolean enabled;
        public String currentLevel;
        public String defaultText;
        public String maxLevelText;
        /**
         * Starts empty, so levels and keys are never null, even when the JSON lacks them.
         */
        public JSONObject levels = new JSONObject();
        public int ratio;
        public int offset;
        public JSONArray keys = new JSONArray();
        public String format;
        public String levelName;
        public boolean upgraded;

        public static VipTip parse(JSONObject json) {
            // No JSON means no tip: null is returned rather than an empty tip.
            if (json == null) {
                return null;
            }
            VipTip tip = new VipTip();
            // Only the number 1 turns the flag on; a missing key reads as 0 and leaves it off.
            tip.enabled = json.optInt("enabled") == 1;
            tip.currentLevel = json.optString("current_level");
            tip.defaultText = json.optString("default_text");
            tip.maxLevelText = json.optString("max_level_text");
            JSONObject levels = json.optJSONObject("levels");
            tip.levels = levels == null ? tip.levels : levels;
            // Ratio defaults to 1 when absent, while offset defaults to 0.
            tip.ratio = json.optInt("ratio", 1);
            tip.offset = json.optInt("offset");
            JSONArray keys = json.optJSONArray("keys");
            tip.keys = keys == null ? tip.keys : keys;
            tip.format = json.optString("format");
            tip.levelName = json.optString("level_name");
            tip.upgraded = json.optInt("upgraded") == 1;
            return tip;
        }
    }
}
