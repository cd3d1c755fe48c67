/*
 * Starts the Guangdiantong SDK with the platform's app id and reports success as soon as the init
 * call returns, with no asynchronous result. A missing SDK class or null platform data is reported
 * as failure instead, and with no callback set either outcome goes unheard.
 */
package com.elvatix.adunion.init.channel;

import android.content.Context;
import android.util.Log;

import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.init.api.Initializer;
import com.elvatix.adunion.platform.init.callback.InitCallback;
import com.elvatix.library.diagnostics.ClassChecker;
import com.elvatix.library.diagnostics.FileLogger;
import com.qq.e.comm.managers.GDTAdSdk;

/**
 * Description: Guangdiantong Union SDK Initialization
 */

public class GdtInitializer implements Initializer {
    private static final String TAG = "b";
    private InitCallback callback;

    @Override
    public void init(Context context, PlatformData platformData) {
        // if no gdt sdk,return
        if (ClassChecker.isMissing("com.qq.e.comm.managers.GDTAdSdk")) {
            Log.i(TAG, String.format("can not find the class: %s", "com.qq.e.comm.managers.GDTAdSdk"));
            notifyFailure();
            return;
        }

        if (platformData == null) {
            FileLogger.logChain(TAG, "platformData = null");
            notifyFailure();
            return;
        }

        FileLogger.logChain(TAG, platformData.appId);
        // The application context is passed rather than the given one, so an activity context is
        // not handed to the SDK.
        GDTAdSdk.init(context.getApplicationContext(), platformData.appId);
        // Success is reported straight after the call, without reading any result from the SDK.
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
