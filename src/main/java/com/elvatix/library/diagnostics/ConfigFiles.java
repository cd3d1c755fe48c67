/*
 * Reports whether the Ad-Env.config or Ad-Log.config marker file exists in the app's external
 * config directory, creating the directory if absent.
 */
package com.elvatix.library.diagnostics;

import android.content.Context;

import com.elvatix.adunion.core.AdUnionSdk;

import java.io.File;

/**
 * 配置文件存在性检测
 */
public class ConfigFiles {

    public static boolean hasEnvConfig(Context context) {
        if (context == null) return false;
        // getExternalFilesDir returns null when external storage is unavailable, so no config can
        // be found.
        File configDir = context.getExternalFilesDir("config");
        // 没有config目录
        if (configDir == null) return false;
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        // 检查是否有环境配置
        return new File(configDir.getAbsoluteFile(), "Ad-Env.config").exists();
    }

    public static boolean hasLogConfig() {
        // Uses the context held by AdUnionSdk, so this returns false until that context is set.
        Context context = AdUnionSdk.getContext();
        if (context == null) return false;
        File configDir = context.getExternalFilesDir("config");
        // 没有config目录
        if (configDir == null) return false;
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        // 检查是否有日志配置
        return new File(configDir.getAbsoluteFile(), "Ad-Log.config").exists();
    }
}
