/*
 * Starts the Toutiao SDK. After checking that the SDK class and the platform data exist, it
 * requests permissions, initializes the SDK with a config built from the app id, then starts it. A
 * missing class or missing data fails at once. Otherwise the outcome comes only from the SDK's
 * start callback, so a callback replaced before that callback fires is the one notified.
 */
package com.elvatix.adunion.init.channel;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.elvatix.adunion.core.AdUnionSdk;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.init.api.Initializer;
import com.elvatix.adunion.platform.init.callback.InitCallback;
import com.elvatix.adunion.permission.ToutiaoPermission;
import com.elvatix.library.diagnostics.ClassChecker;
import com.elvatix.library.diagnostics.DeviceInfo;
import com.elvatix.library.diagnostics.FileLogger;

/**
 * Description: TT Union SDK Initialization
 */
public class ToutiaoInitializer implements Initializer {

    private InitCallback callback;

    @Override
    public void init(Context context, PlatformData platformData) {

        // if no toutiao sdk,return
        if (ClassChecker.isMissing("com.bytedance.sdk.openadsdk.TTAdSdk")) {
            Log.i("TouTiaoInitialize", String.format("can not find the class: %s", "com.bytedance.sdk.openadsdk.TTAdSdk"));
            notifyFailure();
            return;
        }
        if (platformData == null) {
            FileLogger.logChain("TouTiaoInitialize", "platformData = null");
            notifyFailure();
            return;
        }
        // Permissions are requested through the given context before the SDK is initialized.
        ToutiaoPermission.getInstance().requestPermission(context);
        FileLogger.logChain("TouTiaoInitialize", platformData.appId);

        startSdk(context, platformData.appId);
    }

    @Override
    public void setCallback(InitCallback callback) {
        this.callback = callback;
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

    /**
     * init runs before start; only the start callback decides the reported result, and on failure
     * its code and message are logged before the failure is passed on.
     */
    private void startSdk(Context context, String appid) {
        TTAdSdk.init(context, buildConfig(context, appid));
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                notifySuccess();
            }

            @Override
            public void fail(int code, String msg) {
                FileLogger.logChain("TouTiaoInitialize", "code = " + code + " - message = " + msg);
                notifyFailure();
            }
        });
    }

    private TTAdConfig buildConfig(Context context, String appId) {
        // Videos play in a TextureView, the app name comes from the device info helper, the SDK
        // may show notifications and supports multiple processes, and debug follows the SDK-wide
        // flag.
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频
                .appName(DeviceInfo.getAppName(context))
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(AdUnionSdk.isDebug())
                .directDownloadNetworkType(4)
                .supportMultiProcess(true)//是否支持多进程，true支持
                .build();
    }
}
