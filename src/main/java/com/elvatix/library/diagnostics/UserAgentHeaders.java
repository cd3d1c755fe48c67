/*
 * Builds a one-entry header map whose User-Agent reads Android;<model>*<screen
 * size>;AdUnion4399/<SDK version>, taking device parts from DeviceInfo and the version from
 * AdUnionSdk.
 */
package com.elvatix.library.diagnostics;

import android.content.Context;

import com.elvatix.adunion.core.AdUnionSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供 User-Agent 相关的 HTTP headers
 */
public class UserAgentHeaders {

    public static Map<String, String> buildUserAgentHeaders(Context context) {
        String deviceInfo = DeviceInfo.getModel(context) + "*" + DeviceInfo.getScreenSize(context);
        String sdkInfo = "AdUnion4399/" + AdUnionSdk.getVersion();
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Android;" + deviceInfo + ";" + sdkInfo);
        return headers;
    }
}
