/*
 * Holds the text and URL of a link read from a JSON object; keys that are absent leave empty
 * strings.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/** The "details" link under an anti-addiction prompt. */
public class LinkConfig {
    public String text;
    public String url;

    public static LinkConfig from(JSONObject o) {
        // A missing link object gives null rather than an empty config.
        if (o == null) {
            return null;
        }
        LinkConfig c = new LinkConfig();
        c.load(o);
        return c;
    }

    public void load(JSONObject o) {
        text = o.optString("text");
        url = o.optString("url");
    }
}
