/*
 * Writes Android debug and error logs under a tag prefixed with "CMCC-SDK:", but only after
 * setEnabled(true) has switched them on; both methods are silent by default.
 */
package cn.m4399.operate;

import android.util.Log;

public class CmccLog {
    private static final CmccLog INSTANCE = new CmccLog();
    private static boolean mLogSwitch = false;

    public static void setEnabled(boolean logSwitch) {
        mLogSwitch = logSwitch;
    }

    public static void debug(String tag, String msg) {
        if (mLogSwitch) {
            // Prepending an empty string turns a null msg into the text "null".
            Log.d("CMCC-SDK:" + tag, "" + msg);
        }
    }

    public static void error(String tag, String msg) {
        if (mLogSwitch) {
            Log.e("CMCC-SDK:" + tag, "" + msg);
        }
    }
}
