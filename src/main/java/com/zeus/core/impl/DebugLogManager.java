/*
 * Writes a debug line tagged with its type and result, such as "[PAY_PLAT][OK] msg", and only
 * while the DebugMode parameter is true.
 */
package com.zeus.core.impl;

import com.zeus.core.impl.base.LogResult;
import com.zeus.core.impl.base.LogType;
import com.zeus.log.api.LogUtils;

/**
 * The SDK's debug log of what its plugins do; written only in debug mode.
 */
public class DebugLogManager {
    private static final String TAG = "ZeusDebugLog";

    public static void log(LogType type, LogResult result, String msg) {
        if (ZeusSDK.getInstance().isDebugMode()) {
            LogUtils.d(TAG, "[" + type + "][" + result + "] " + msg);
        }
    }
}
