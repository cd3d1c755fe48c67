/*
 * Parses a login answer into public fields that the caller reads after parse. isSuccess only
 * checks for a "result" object. parse then fills the token, interval, retry flag, prompts,
 * face-verify data, extras and reminder, and finally picks the object that holds the session. The
 * order is popup, then alert, then tip, then fvInfo: for example, with no popup but an alert, the
 * alert is held. followUp, fvBubble and pendingInfo never hold it.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cn.m4399.operate.fv.FVBubbleInfo;
import cn.m4399.operate.support.network.ResponseParser;

/**
 * The login session's answer for a freshly logged-in user: the heartbeat's "result" with its token,
 * the next interval and the prompts to show.
 */
public class LoginResult implements ResponseParser {
    /** Where a shown prompt stands, for the event report. */
    public enum ProgressState { SHOW, CONFIRM, CANCEL }

    /** What the session holds back until its prompts are done; null when the login goes on at once. */
    public Object sessionModel;
    public String token = "";
    public int interval;
    public boolean skipRetry;
    public PopupConfig popup;
    public PopupConfig alert;
    public PopupConfig tip;
    public PopupConfig followUp;
    /** The face-verify prompt as the server sends it (OperateDialogs.showFvDialog reads it) and its bubble. */
    public JSONObject fvInfo;
    public FVBubbleInfo fvBubble;
    public PendingInfo pendingInfo;
    public Map<String, Object> extras = new HashMap<>();
    public String reminder;
    public String reminderAction;
    public String reminderData;

    @Override
    public boolean isSuccess(int statusCode, JSONObject json) {
        // A null json, or a json without a "result" object, counts as failure; the status code is
        // never consulted.
        return json != null && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        token = json.optString("token", "");
        interval = json.optInt("interval");
        // Only the value 1 sets skipRetry; an absent key or any other value leaves it false.
        skipRetry = json.optInt("skip_retry") == 1;
        popup = PopupConfig.from(json.optJSONObject("popup"));
        alert = PopupConfig.from(json.optJSONObject("alert"));
        tip = PopupConfig.from(json.optJSONObject("tip"));
        followUp = PopupConfig.from(json.optJSONObject("follow_up"));
        fvInfo = json.optJSONObject("fv_info");
        // fvBubble stays null when the "fv_bubble" key is absent.
        if (json.optJSONObject("fv_bubble") != null) {
            fvBubble = new FVBubbleInfo();
            fvBubble.parse(json.optJSONObject("fv_bubble"));
        }
        pendingInfo = PendingInfo.from(json.optJSONObject("pending_info"));
        JSONObject ex = json.optJSONObject("extras");
        // The iterator is null when "extras" is absent, so the loop runs zero times instead of
        // failing.
        for (Iterator<String> keys = ex == null ? null : ex.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            extras.put(key, ex.opt(key));
        }
        JSONObject r = json.optJSONObject("reminder");
        if (r != null) {
            reminder = r.optString("content");
            // Unlike content and data, which default to empty strings, an absent action gives
            // null.
            reminderAction = r.optString("action", null);
            reminderData = r.optString("data");
        }
        // The login waits while a prompt that needs an answer is up.
        sessionModel = popup != null ? popup : alert != null ? alert : tip != null ? tip : fvInfo;
    }
}
