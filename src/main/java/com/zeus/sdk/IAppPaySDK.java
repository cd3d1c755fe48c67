/*
 * Starts the IAppPay SDK once the app id is found in the params, choosing landscape or portrait
 * from the SDK's game orientation. Without an id it logs a warning and does nothing.
 */
package com.zeus.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.iapppay.sdk.main.IAppPay;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.util.Map;

/**
 * The IAppPay (爱贝) pay channel: starts the IAppPay SDK with the "IAppPay_AppId" parameter.
 */
public class IAppPaySDK {
    private static final String TAG = "com.zeus.sdk.IAppPaySDK";
    private static final IAppPaySDK INSTANCE = new IAppPaySDK();

    public static IAppPaySDK getInstance() {
        return INSTANCE;
    }

    public void initSDK(Activity activity, Map<String, Object> params) {
        // The value may be any object; toString gives the id, so a numeric id in the params works
        // too.
        Object appId = params.get("IAppPay_AppId");
        if (appId == null || TextUtils.isEmpty(appId.toString())) {
            LogUtils.w(TAG, "[iapppay init] no IAppPay_AppId");
            return;
        }
        IAppPay.init(activity, ZeusSDK.getInstance().isLandscapeGame() ? IAppPay.LANDSCAPE : IAppPay.PORTRAIT, appId.toString());
    }
}
