/*
 * Reads the app's label, the device model and the screen size in pixels.
 */
package com.elvatix.library.diagnostics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceInfo {

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * The context is unused; the model is a build constant.
     */
    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Formatted as width x height for the current orientation, for example 1080x2340 in
        // portrait.
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
