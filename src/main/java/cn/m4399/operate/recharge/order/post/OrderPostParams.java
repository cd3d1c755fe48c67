/*
 * Holds one anti-addiction notice. parse copies the server's JSON into the public fields, and the
 * dialog code reads those fields directly. A fresh object has empty texts and zero numbers,
 * including a transparency of 0, until parse runs.
 */
package cn.m4399.operate.recharge.order.post;

import org.json.JSONObject;

/**
 * The anti-addiction notice the order server sends instead of an order (stat idcard_*): its texts,
 * the countdown before paying is allowed, and the page the detail button opens.
 */
public class OrderPostParams {
    public String cancelText = "";
    public String confirmText = "";
    public String content = "";
    /** The detail page; OrderPoster reads it as url. */
    public String link = "", url = "";
    /** The request code the detail page is opened with. */
    public int code;
    public long beforeStart;
    public long beforeStartCountdown;
    public String beforeStartFormat = "";
    public String beforeStartCountdownFormat = "";
    public String beforeStartTitle = "";
    public String beforeStartCountdownTitle = "";
    public String beforeStartText = "";
    public float transparency;

    /**
     * This can run again on the same object. The three texts keep their earlier values when their
     * keys are absent. Every other field is reset from the new JSON, so transparency goes back to
     * 0.5 when its key is missing.
     */
    public void parse(JSONObject json) {
        cancelText = json.optString("cancel_text", cancelText);
        confirmText = json.optString("confirm_text", confirmText);
        content = json.optString("content", json.optString("msg", content));
        // Both fields always end up equal: "link" is used first, then "url", else an empty string.
        link = url = json.optString("link", json.optString("url", ""));
        code = json.optInt("code");
        beforeStart = json.optLong("before_start");
        beforeStartCountdown = json.optLong("before_start_countdown");
        beforeStartFormat = json.optString("before_start_format");
        beforeStartCountdownFormat = json.optString("before_start_countdown_format");
        beforeStartTitle = json.optString("before_start_title");
        beforeStartCountdownTitle = json.optString("before_start_countdown_title");
        beforeStartText = json.optString("before_start_text");
        transparency = (float) json.optDouble("transparency", 0.5);
    }
}
