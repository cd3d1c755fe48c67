/*
 * Login step record that ZeusAnalyticsManager.loginEvent sends. Only keys whose setters were
 * called appear in its ordered map.
 */
package com.zeus.analytics.impl.ifc.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A login step sent to the analytics server ("channel_login_start", "channel_login_return_success"...).
 */
public class LoginEvent {
    public final Map<String, Object> data = new LinkedHashMap<>();

    public void setUserId(String userId) {
        data.put("userId", userId);
    }

    public void setEvent(String event) {
        data.put("event", event);
    }

    public void setDetail(String detail) {
        data.put("detail", detail);
    }
}
