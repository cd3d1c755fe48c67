/*
 * Holds a parsed prompt description. from copies its fields out of a JSON object, including the
 * nested link, negative and positive objects. Missing numbers read as 0 and missing strings as
 * empty text. The button getters turn empty labels into null.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * An anti-addiction prompt from the heartbeat: its text, buttons, link and the countdown before a
 * limit starts.
 */
public class PopupConfig {
    public String content;
    public String tips;
    public LinkConfig link;
    public boolean mustShow;
    public String negativeText;
    public String negativeAction;
    public String positiveText;
    public String positiveAction;
    public long beforeStart;
    public long beforeStartCountdown;
    public String beforeStartFormat;
    public String beforeStartCountdownFormat;
    public String beforeStartTitle;
    public String beforeStartCountdownTitle;
    public String beforeStartText;
    /**
     * Default opacity, kept when the JSON has no transparency key.
     */
    public float transparency = 0.6f;

    public static PopupConfig from(JSONObject o) {
        if (o == null) {
            return null;
        }
        PopupConfig c = new PopupConfig();
        c.content = o.optString("content");
        c.tips = o.optString("tips");
        c.link = LinkConfig.from(o.optJSONObject("link"));
        // Only the number 1 means must show; a missing key reads as 0, which means false.
        c.mustShow = o.optInt("must_show") == 1;
        JSONObject neg = o.optJSONObject("negative");
        // Without a negative object both of its fields stay null, and getNegativeText then returns
        // null.
        if (neg != null) {
            c.negativeText = neg.optString("text");
            c.negativeAction = neg.optString("action");
        }
        JSONObject pos = o.optJSONObject("positive");
        if (pos != null) {
            c.positiveText = pos.optString("text");
            c.positiveAction = pos.optString("action");
        }
        c.beforeStart = o.optLong("before_start");
        c.beforeStartCountdown = o.optLong("before_start_countdown");
        c.beforeStartFormat = o.optString("before_start_format");
        c.beforeStartCountdownFormat = o.optString("before_start_countdown_format");
        c.beforeStartTitle = o.optString("before_start_title");
        c.beforeStartCountdownTitle = o.optString("before_start_countdown_title");
        c.beforeStartText = o.optString("before_start_text");
        // The current default is passed as the fallback, so an absent key leaves 0.6.
        c.transparency = (float) o.optDouble("transparency", c.transparency);
        return c;
    }

    public CharSequence getNegativeText() {
        // Null and empty text both give null, so a caller checks for one value only.
        return TextUtils.isEmpty(negativeText) ? null : negativeText;
    }

    public CharSequence getPositiveText() {
        return TextUtils.isEmpty(positiveText) ? null : positiveText;
    }
}
