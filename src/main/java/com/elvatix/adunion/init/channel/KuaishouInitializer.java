/*
 * Starts the Kuaishou SDK with the platform's app id and the app name, then reports success right
 * away. Failure is reported only when the SDK class or the platform data is missing. The callback
 * must be set before init to hear either outcome.
 */
package com.elvatix.adunion.init.channel;

import android.content.Context;
import android.util.Log;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.elvatix.adunion.core.AdUnionSdk;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.init.api.Initializer;
import com.elvatix.adunion.platform.init.callback.InitCallback;
import com.elvatix.library.diagnostics.ClassChecker;
import com.elvatix.library.diagnostics.DeviceInfo;
import com.elvatix.library.diagnostics.FileLogger;

/**
 * Description: Ks Union SDK Initialization
 */
public class KuaishouInitializer implements Initializer {

    private InitCallback callback;

    @Override
    public void init(Context context, PlatformData platformData) {

        // if no ks sdk,return
        if (ClassChecker.isMissing("com.kwad.sdk.api.KsAdSDK")) {
            Log.i("KsInitialize", String.format("can not find the class: %s", "com.kwad.sdk.api.KsAdSDK"));
            notifyFailure();
            return;
        }
        if (platformData == null) {
            FileLogger.logChain("KsInitialize", "platformData = null");
            notifyFailure();
            return;
        }

        // Download notifications are shown, and SDK logging follows the SDK-wide debug flag.
        KsAdSDK.init(context, new SdkConfig.Builder()
                .appId(platformData.appId)
                .appName(DeviceInfo.getAppName(context))
                .showNotification(true) //是否展示下载通知栏
                .debug(AdUnionSdk.isDebug()) // 是否开启日志打印
                .build());
        // Called as soon as KsAdSDK.init returns, so the reported result does not depend on any
        // SDK callback.
        notifySuccess();
    }

    private void notifySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void notifyFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void setCallback(InitCallback callback) {
        this.callback = callback;
    }

}
