/*
 * Lists the calls a heartbeat makes back into its owning session: resuming the beat, noting each
 * request, supplying the seconds to report, and showing the kinds of prompt an answer can carry,
 * each with its extras map.
 */
package cn.m4399.operate.heartbeat.anti;

import org.json.JSONObject;

import java.util.Map;

import cn.m4399.operate.PendingInfo;
import cn.m4399.operate.PopupConfig;
import cn.m4399.operate.fv.FVBubbleInfo;

/** What the heartbeat asks of the session that owns it. */
interface HeartbeatCallbacks {
    void continueHeartbeat();

    void onRequest(boolean reset);

    /** Seconds played since the last beat. */
    int duration();

    void showPending(PendingInfo info, Map<String, Object> extras);

    /**
     * The show overloads are picked at compile time by the first argument's static type, so
     * passing a bare null needs a cast to choose one.
     */
    void show(PendingInfo info, Map<String, Object> extras);

    void show(PopupConfig popup, Map<String, Object> extras);

    /** A face-verify prompt. */
    void show(JSONObject fv, Map<String, Object> extras);

    void show(FVBubbleInfo bubble, Map<String, Object> extras);

    void onIntervalChanged();

    void onForcedPopup();

    void showReminder(String reminder, Map<String, Object> extras, String action, String data);

    void onRestricted();
}
