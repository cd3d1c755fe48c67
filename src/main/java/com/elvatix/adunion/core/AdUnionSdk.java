/*
 * Holds SDK-wide settings in static fields: the Android context, channel, debug flag and the
 * environment code sent with config requests. The context must be set before setEnvFromFile runs,
 * because that method reads the files directory; getPackageName instead returns an empty string.
 */
package com.elvatix.adunion.core;

import android.content.Context;

import java.io.File;

public class AdUnionSdk {

    private static Context context;
    private static String channel;
    /**
     * Default environment code, replaced only by setEnvFromFile when its marker file exists, and
     * read by ConfigLoader when building the home config URL.
     */
    private static String env = "1";
    private static boolean debug = false;
    public static String host = "203.0.113.10";

    public static void setContext(Context context) {
        AdUnionSdk.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        return context == null ? "" : context.getPackageName();
    }

    public static String getVersion() {
        return "1.6.1.0";
    }

    public static void setChannel(String channel){
        AdUnionSdk.channel = channel;
    }

    public static void setDebug(boolean debug) {
        AdUnionSdk.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static String getEnv() {
        return env;
    }

    // Switches to the given environment when a marker file of that name exists in the app's files dir.
    public static boolean setEnvFromFile(String fileName, String env) {
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            AdUnionSdk.env = env;
            return true;
        }
        return false;
    }
}
