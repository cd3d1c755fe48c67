package com.iapppay.sdk.main;

import android.app.Activity;

/**
 * Stand-in for the IAppPay (爱贝) pay SDK, which no registry serves: init only records the app id
 * it was started with.
 */
public class IAppPay {
    public static final int LANDSCAPE = 0;
    public static final int PORTRAIT = 1;
    public static String appId;

    public static void init(Activity activity, int screenType, String appid) {
        appId = appid;
    }
}
