/*
 * Shows an agree/refuse prompt whose texts are string resources looked up by name, and holds the
 * Android ID once init has read it. Agreeing runs the caller's Runnable; refusing calls
 * AppUtils.exitApp. getAndroidId returns null until init has run, so callers needing the id depend
 * on init having been called first.
 */
package com.zeus.core.impl.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;

/**
 * The privacy-policy prompt, and what the SDK may read of the device once it is agreed.
 */
public class PrivacyHelper {
    private static final String TAG = "com.zeus.core.impl.privacy";
    /**
     * Null until init runs; each init call reads it again and nothing clears it.
     */
    private static String sAndroidId;

    /**
     * Runs after the agreement: only now is the device id read.
     */
    public static void init(Context context) {
        sAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        LogUtils.d(TAG, "[privacy helper init] androidId=" + sAndroidId);
    }

    public static String getAndroidId() {
        return sAndroidId;
    }

    private static String string(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException, so all four names must exist in the host package.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * Shows the privacy-policy prompt; agreeing runs onAgree, refusing closes the game.
     */
    public static void ask(Activity activity, final Runnable onAgree) {
        LogUtils.d(TAG, "[show privacy policy dialog]");
        // The builder turns cancelable off, so back and outside taps do nothing and only the two
        // buttons close the prompt.
        new AlertDialog.Builder(activity)
                .setTitle(string(activity, "zeus_privacy_title"))
                .setMessage(string(activity, "zeus_privacy_message"))
                .setCancelable(false)
                .setPositiveButton(string(activity, "zeus_privacy_agree"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.d(TAG, "[privacy policy agreed]");
                        onAgree.run();
                    }
                })
                .setNegativeButton(string(activity, "zeus_privacy_disagree"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.d(TAG, "[privacy policy refused] exit");
                        AppUtils.exitApp();
                    }
                })
                .show();
    }
}
