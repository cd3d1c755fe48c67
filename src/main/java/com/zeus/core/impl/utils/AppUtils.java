/*
 * Static helpers for the running app: an exit path that runs the stored hook, finishes the
 * activity and kills the process, and reads of the package's version name, version code and
 * signing digest, each falling back to an empty or zero value when the package manager fails.
 */
package com.zeus.core.impl.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.zeus.core.api.ZeusPlatform;

import java.security.MessageDigest;

public class AppUtils {
    /**
     * Holds at most one hook; a later setOnExit replaces the earlier one, and null turns it off.
     */
    private static Runnable sOnExit;

    /**
     * What runs as the app exits: the game's exit listener, set when the game asks to exit.
     */
    public static void setOnExit(Runnable onExit) {
        sOnExit = onExit;
    }

    /**
     * Tells the game, closes the game activity and ends the process.
     */
    public static void exitApp() {
        // The hook runs first, while the activity and process still exist; nothing after
        // killProcess runs.
        if (sOnExit != null) {
            sOnExit.run();
        }
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (activity != null) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * Any exception from the package manager becomes null, so each version getter below needs its
     * own fallback.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The MD5 of the app's signing certificate, in hex; empty when it cannot be read.
     */
    public static String getSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            StringBuilder sb = new StringBuilder();
            // Only the first certificate is hashed; an empty or missing signature list throws, and
            // the catch returns empty.
            for (byte b : MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray())) {
                // Each byte gives two lowercase hex digits, so byte -1 becomes ff and the 16-byte
                // digest becomes 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
