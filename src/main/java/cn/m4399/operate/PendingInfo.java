/*
 * Holds one message read from JSON; from returns null for a null object and an empty message when
 * the key is missing.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/** A notice the heartbeat holds back until the prompts before it are closed. */
public class PendingInfo {
    public String message;

    public static PendingInfo from(JSONObject o) {
        if (o == null) {
            return null;
        }
        PendingInfo p = new PendingInfo();
        p.message = o.optString("message");
        return p;
    }
}
