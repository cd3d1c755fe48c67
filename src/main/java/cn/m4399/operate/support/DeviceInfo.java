/*
 * Static facts about the device, used for requests and checks. It gives fixed Build values read
 * once at class load, the screen size, the app label, a manufacturer test, an emulator test and
 * the kind of active network. The network helpers take the application context from
 * AppContextHolder.
 */
package cn.m4399.operate.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * Facts about the device: system version, model, screen and network.
 */
public class DeviceInfo {
    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final int sdkVersion = sdkInt;
    public static final String model = Build.MODEL;
    public static final String osVersion = Build.VERSION.RELEASE;

    /**
     * Ignores the context and returns Build.MODEL.
     */
    public static String getModel(Context context) {
        return model;
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width then height in pixels for the current orientation, e.g. 1080x2340.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static boolean isMiui() {
        // Compares the manufacturer name without regard to case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** An emulator rather than a real phone. */
    public static boolean isAbnormal() {
        // Any one marker in the fingerprint, the model or the hardware name is enough to return
        // true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** "WIFI", the mobile subtype name such as "LTE", or "NONE". */
    @SuppressWarnings("deprecation")
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        String sub = info.getSubtypeName();
        // A mobile network with an empty subtype name falls back to the type name, e.g. MOBILE.
        return TextUtils.isEmpty(sub) ? info.getTypeName() : sub;
    }

    @SuppressWarnings("deprecation")
    public static boolean isMobileNetwork() {
        NetworkInfo info = activeNetwork();
        // False for wifi, for no network, and for a network that is not yet connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
