/*
 * Starts the Baidu ad SDK with the platform's app id and reports the outcome through the stored
 * callback. init fails at once when the SDK class or the platform data is missing. Otherwise it
 * builds a config whose init listener reports the result after bdAdConfig.init runs. Success is
 * reported at most once per instance, while every failure is reported.
 */
package com.elvatix.adunion.init.channel;

import android.content.Context;
import android.util.Log;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BDDialogParams;
import com.elvatix.adunion.core.AdUnionSdk;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.init.api.Initializer;
import com.elvatix.adunion.platform.init.callback.InitCallback;
import com.elvatix.library.diagnostics.ClassChecker;
import com.elvatix.library.diagnostics.DeviceInfo;
import com.elvatix.library.diagnostics.FileLogger;

/**
 * Description: Baidu Union SDK Initialization
 */
public class BaiduInitializer implements Initializer {

    /**
     * Set on the first success, so later success calls on this instance are ignored; fail never
     * resets it.
     */
    private boolean initialized = false;

    /**
     * Read when the SDK listener fires, so the callback set most recently before that moment is
     * the one notified.
     */
    private InitCallback callback;

    @Override
    public void init(Context context, PlatformData platformData) {

        // if no baidu sdk,return
        if (ClassChecker.isMissing("com.baidu.mobads.sdk.api.BDAdConfig")) {
            Log.i("BaiduInitialize", String.format("can not find the class: %s", "com.baidu.mobads.sdk.api.BDAdConfig"));
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        if (platformData == null) {
            FileLogger.logChain("BaiduInitialize", "platformData = null");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        // The app id goes in as the Baidu app sid, the app name comes from the device info helper,
        // and debug follows the SDK-wide flag.
        BDAdConfig bdAdConfig = new BDAdConfig.Builder()
                .setAppName(DeviceInfo.getAppName(context))
                .setAppsid(platformData.appId)
                .setDialogParams(new BDDialogParams.Builder()
                        .setDlDialogType(0)
                        .setDlDialogAnimStyle(0)
                        .build())
                .setDebug(AdUnionSdk.isDebug())
                .setWXAppid("")//微信AppId
                .setBDAdInitListener(new BDAdConfig.BDAdInitListener() {
                    @Override
                    public void success() {
                        if (!initialized) {
                            initialized = true;
                            if (callback != null) {
                                callback.onSuccess();
                            }

                            FileLogger.error("BaiduInitialize", "SDK\u521d\u59cb\u5316\u6210\u529f");
                        }
                    }

                    @Override
                    public void fail() {
                        if (callback != null) {
                            callback.onFailure();
                        }

                        FileLogger.error("BaiduInitialize", "SDK\u521d\u59cb\u5316\u5931\u8d25");
                    }
                }).build(context);
        // The result arrives through the listener above, not as a return value of this call.
        bdAdConfig.init();
    }

    @Override
    public void setCallback(InitCallback callback) {
        this.callback = callback;
    }
}
