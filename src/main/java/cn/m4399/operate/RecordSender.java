/*
 * Shares a video file through the system chooser, granting the receiving app read access through a
 * FileProvider URI.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import cn.m4399.operate.support.ActivityChecker;

import java.io.File;

/** Hands a kept record to the apps that take a video (the system's chooser). */
public class RecordSender {
    public static void send(Activity activity, String path, String hint) {
        // Does nothing for a null path or for an activity that ActivityChecker reports as not
        // alive.
        if (path == null || !ActivityChecker.isAlive(activity)) {
            return;
        }
        // The authority is the app's package name plus ".operate.FileProvider" and must match a
        // provider declared for the app. getUriForFile throws for a file outside that provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".operate.FileProvider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, hint)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The hint is used both as the shared text and as the chooser's title.
        activity.startActivity(Intent.createChooser(intent, hint));
    }
}
