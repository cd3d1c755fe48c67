package com.elvatix.adunion.init;

import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.AdUnionSdk;
import com.elvatix.adunion.core.config.PlatformDataStore;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.init.api.Initializer;
import com.elvatix.adunion.platform.init.callback.InitCallback;
import com.elvatix.library.diagnostics.FileLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: initialize platform
 */
public class AdPlatformInitializer {

    /**
     * Initialization status per platform
     * 1 Success
     * 0 Failed
     */
    private static final Map<String, Integer> callbackStatus = new ConcurrentHashMap<String, Integer>();

    /**
     * Callbacks waiting for the result of a running init per platform
     */
    private static final Map<String, List<InitCallback>> pendingCallbacks = new ConcurrentHashMap<String, List<InitCallback>>();

    /**
     * Platforms that can be initialized
     */
    private static List<String> enabledPlatforms = Arrays.asList(
            Platforms.GDT,
            Platforms.TOUTIAO,
            Platforms.KUAISHOU,
            Platforms.BAIDU);

    /**
     * Start initialization, the asynchronous callback of the result needs to determine whether the operation has been finished.
     */
    public static void initPlatform(String adPlatform, final InitCallback callback) {
        FileLogger.logChain("adPlatform = " + adPlatform);
        Integer initStatus = callbackStatus.get(adPlatform);
        // With a null callback, a platform that is already initialized still goes through init
        // again.
        if (initStatus != null && initStatus > 0 && callback != null) {
            callback.onSuccess();
            return;
        }

        final String platform = adPlatform;
        PlatformData platformData = PlatformDataStore.getPlatformData(adPlatform);
        Initializer initializer = InitializerFactory.getInstance().getInitializer(platformData);

        // A null initializer (unknown platform or reflection failure) is reported as a failure.
        if (initializer != null) {
            // The shared cached initializer gets a new callback on each call, so every waiting
            // caller is kept and hears the result of a running init.
            synchronized (pendingCallbacks) {
                List<InitCallback> pending = pendingCallbacks.get(platform);
                if (pending == null) {
                    pending = new ArrayList<InitCallback>();
                    pendingCallbacks.put(platform, pending);
                }
                if (callback != null) {
                    pending.add(callback);
                }
            }
            initializer.setCallback(new InitCallback() {
                @Override
                public void onSuccess() {
                    callbackStatus.put(platform, 1);
                    for (InitCallback waiting : takePending(platform)) {
                        waiting.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    Integer initStatus = callbackStatus.get(platform);
                    // A failure arriving after a recorded success is ignored, so a late fail never
                    // downgrades a working platform.
                    if (initStatus == null || initStatus <= 0) {
                        callbackStatus.put(platform, 0);
                        for (InitCallback waiting : takePending(platform)) {
                            waiting.onFailure();
                        }
                    }
                }
            });
            initializer.init(AdUnionSdk.getContext(), platformData);
        } else if (callback != null) {
            callback.onFailure();
        }
    }

    private static List<InitCallback> takePending(String platform) {
        synchronized (pendingCallbacks) {
            List<InitCallback> pending = pendingCallbacks.remove(platform);
            return pending != null ? pending : new ArrayList<InitCallback>();
        }
    }
}
