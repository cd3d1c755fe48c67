/*
 * Stores the application context and debug flag in AdUnionSdk, logs the init with appId and
 * version, then hands the appId and the init listener to ConfigLoader.loadEnvironment.
 */
package com.elvatix.adunion;

import android.content.Context;

import com.elvatix.adunion.core.AdUnionSdk;
import com.elvatix.adunion.core.config.ConfigLoader;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.adunion.personalize.PersonalizeRegistry;
import com.elvatix.library.diagnostics.FileLogger;

/**
 * 广告联盟SDK入口：初始化时从服务器加载环境和广告位配置
 */
public class AdUnionSDK {

    public static String getSDKVersion() {
        return AdUnionSdk.getVersion();
    }

    public static void init(Context context, String appId, boolean debug, OnAuInitListener listener) {
        // getApplicationContext() passes on the app-wide context rather than the one given, which
        // may be an Activity.
        AdUnionSdk.setContext(context.getApplicationContext());
        AdUnionSdk.setDebug(debug);
        FileLogger.logChain("AdUnionSDK init", "appId = " + appId, "version = " + getSDKVersion());
        ConfigLoader.loadEnvironment(appId, listener);
    }

    /**
     * 个性化推荐开关，传给各广告平台
     */
    public static void setPersonalizeEnabled(boolean enable) {
        PersonalizeRegistry.applyPersonalization(enable);
    }
}
