/*
 * Posts analytics events to the SDK server. Each public method tags its data with a kind and
 * passes it to send. send wraps the data with the app key, channel and user id from ZeusSDK and
 * makes one HTTP POST. Delivery is best effort: success is ignored and a failure only logs a
 * warning, with no retry and no queue.
 */
package com.zeus.analytics.impl.ifc;

import com.alibaba.fastjson.JSONObject;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.analytics.impl.ifc.entity.ErrorEvent;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.HttpRequest;
import com.zeus.log.api.LogUtils;

import java.util.Collections;
import java.util.Map;

/**
 * Sends the SDK's analytics events to its server.
 */
public class ZeusAnalyticsManager {
    private static final String TAG = "com.zeus.analytics";
    /**
     * Built once from HttpRequest.SERVER when the class loads.
     */
    static final String URL = HttpRequest.SERVER + "/analytics/v1/event";

    public static void errorEvent(ErrorEvent event) {
        send("error", event.data);
    }

    public static void adEvent(AdEvent event) {
        send("ad", event.data);
    }

    public static void loginEvent(LoginEvent event) {
        send("login", event.data);
    }

    public static void payEvent(Map<String, Object> data) {
        send("pay", data);
    }

    /**
     * A named event of the SDK's own screens (e.g. "click_settings").
     */
    public static void onEvent(String name) {
        // The name is wrapped in an immutable one-entry map, so onEvent("click_settings") sends an
        // event object of just {"name":"click_settings"}.
        send("event", Collections.<String, Object>singletonMap("name", name));
    }

    private static void send(String kind, Map<String, Object> data) {
        JSONObject body = new JSONObject();
        body.put("kind", kind);
        // App key, channel and user id are read from ZeusSDK on every send, not cached, so each
        // event carries the values current at that moment.
        body.put("appKey", ZeusSDK.getInstance().getAppKey());
        body.put("channel", ZeusSDK.getInstance().getChannelName());
        body.put("userId", ZeusSDK.getInstance().getUserId());
        // The body has the fields kind, appKey, channel, userId and event. For a login step the
        // caller's map nests as event, so its own "event" key sits inside the body's event field.
        body.put("event", data);
        HttpRequest.post(URL, body.toJSONString(), new Callback<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[event not sent] " + msg);
            }
        });
    }
}
