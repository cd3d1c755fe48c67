/*
 * Writes ad-load diagnostics to Logcat under one tag, only when that tag is loggable at VERBOSE;
 * the load helpers put an AdPosition's platform name, union position ID and real position ID into
 * one line.
 */
package com.elvatix.library.diagnostics;

import android.util.Log;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.platform.AdPlatformUtil;

/**
 * 记录单个广告平台的日志
 */
public class AdLog {

    private static final String TAG = "AU4399";

    public static void log(String content) {
        // Android's default loggable level is INFO, so output stays hidden until this tag is
        // lowered to VERBOSE, for example through its log.tag system property.
        boolean loggable = Log.isLoggable(TAG, Log.VERBOSE);
        if (loggable) {
            Log.d(TAG, content);
        }
    }

    public static void logLoadSuccess(String methodName, AdPosition position) {
        log(String.format("%s load success,platform=%s,auPosID=%s,realPosId=%s",
                methodName, AdPlatformUtil.getPlatformName(position.platformName),
                position.auPositionId, position.positionId));
    }

    public static void logLoadError(String methodName, int retryNumber, int index, AdPosition position, String errorMessage) {
        log(String.format("%s load error,retryNumber=%d,index=%d,platform=%s,auPosID=%s,realPosId=%s, errorMessage=%s",
                methodName, retryNumber, index, AdPlatformUtil.getPlatformName(position.platformName),
                position.auPositionId, position.positionId, errorMessage));
    }
}
