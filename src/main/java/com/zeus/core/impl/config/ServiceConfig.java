/*
 * Reads the asset once, on first access, and keeps the parsed object in a static field for every
 * later call.
 */
package com.zeus.core.impl.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.IoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The services the SDK creates, read from assets/zeus_service_config.json:
 * "services" maps a key to a class name, "serviceLists" maps a key to a list of class names.
 */
public class ServiceConfig {
    private static JSONObject sConfig;

    private static Map section(String name) {
        if (sConfig == null) {
            String text = IoUtils.readAsset(ZeusSDK.getInstance().getContext(), "zeus_service_config.json");
            // A missing asset gives an empty object, so both sections come back empty.
            sConfig = text == null ? new JSONObject() : JSON.parseObject(text);
        }
        JSONObject section = sConfig.getJSONObject(name);
        // A missing section gives a new empty map on each call; a present one is the cached object
        // itself.
        return section == null ? new HashMap() : section;
    }

    public static Map getServices() {
        return section("services");
    }

    public static Map getServiceLists() {
        return section("serviceLists");
    }
}
