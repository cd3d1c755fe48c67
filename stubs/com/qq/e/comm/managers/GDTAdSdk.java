/*
 * Stand-in for the Tencent GDT ad SDK, com.qq.e: only the members the ad union calls.
 * It fetches nothing: once inited with an app id, a splash for a position id is a plain view; else no ad.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static String sAppId;

    public static void init(Context context, String appId) {
        sAppId = appId;
    }

    public static String getAppId() {
        return sAppId;
    }
}
