/*
 * Parameters load on the first call and stay cached for the process; callers get a read-only view
 * and cannot change the cache.
 */
package com.zeus.core.impl.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;

import java.util.Collections;
import java.util.Map;

/**
 * The SDK and plugin parameters, read from assets/zeus_params.json.
 */
public class ParamsUtils {
    private static JSONObject sParams;

    public static Map<String, Object> getParams() {
        if (sParams == null) {
            String text = IoUtils.readAsset(ZeusSDK.getInstance().getContext(), "zeus_params.json");
            // A missing or unreadable asset caches an empty object, so the file is not read again.
            sParams = text == null ? new JSONObject() : JSON.parseObject(text);
        }
        return Collections.unmodifiableMap(sParams);
    }

    public static String getString(String key) {
        Object value = getParams().get(key);
        // Non-string values come back as text, for example the number 10 as "10"; an absent key
        // gives null.
        return value == null ? null : String.valueOf(value);
    }
}
