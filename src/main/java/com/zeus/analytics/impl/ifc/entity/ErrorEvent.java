/*
 * Error record that ZeusAnalyticsManager.errorEvent sends. Its ordered map holds type, info and
 * timestamp in the order they are set.
 */
package com.zeus.analytics.impl.ifc.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An error sent to the analytics server: "crash" (a stored stack trace) or "net".
 */
public class ErrorEvent {
    public final Map<String, Object> data = new LinkedHashMap<>();

    public void setType(String type) {
        data.put("type", type);
    }

    public void setInfo(String info) {
        data.put("info", info);
    }

    public void setTimestamp(long timestamp) {
        data.put("timestamp", timestamp);
    }
}
