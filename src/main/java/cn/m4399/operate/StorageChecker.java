package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;

/**
 * Storage space checker.
 * <p>
 */
public class StorageChecker {
    /**
     * Decimal megabyte, not 1024 * 1024.
     */
    public static final long MEGABYTE = 1000 * 1000;
    /**
     * 50 * 1,000,000 = 50,000,000 bytes.
     */
    public static final long DEFAULT_MIN_SPACE = 50 * MEGABYTE;

    private final long minSpace;

    public StorageChecker() {
        this(DEFAULT_MIN_SPACE);
    }

    public StorageChecker(long min) {
        minSpace = min;
    }

    /**
     * Check if there is enough free space in the path.
     *
     * @param path The absolute path.
     * @return Has enough free space
     */
    public boolean hasEnoughSpace(String path) {
        try {
            StatFs statFs = new StatFs(path);
            // Counts only blocks available to the app. For example, 4096-byte blocks * 20,000
            // blocks = 81,920,000 bytes, which passes the default limit.
            long free = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            return free >= minSpace;
        } catch (Throwable t) {
            // Assume has enough free space if any error occurs.
            Logger.error(t);
            // Errors such as a bad path or a failed stat never block the caller.
            return true;
        }
    }

    /**
     * Show dialog while the storage is low.
     *
     * @param activity Activity environment, for show dialog.
     * @param path     The absolute path.
     */
    private void showLowSpaceDialog(final Activity activity, final String path) {
        // The activity is passed twice. The first is the dialog's host, the second the activity
        // whose resume triggers a recheck.
        new LowSpaceDialog(StorageChecker.this, activity,
                new AbsDialog.DialogBuilder()
                        // Medium width
                        .width(ResUtils.dimen("m4399_dialog_width_medium"))
                        // View
                        .content(ResUtils.layoutId("m4399_ope_insufficient_storage_space_dialog"))
                        .cancelable(false)
                        // Clean button
                        .positiveButton(
                                ResUtils.stringId("m4399_ope_video_clean_space"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        // Opens the system storage settings so the user can free
                                        // space. The dialog stays open and rechecks on resume.
                                        intent.setAction(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                        ToastUtils.startActivity(activity, intent);
                                    }
                                }),
                // Params
                activity, path
        ).show();
    }

    /**
     * Check if there is enough free space in the path. If not, show the low space dialog on the
     * main thread.
     *
     * @param callback Callback, OK with enough space, BAD otherwise.
     */
    public void check(
            final Activity activity, final String path, final ResultCallback<Void> callback) {
        if (hasEnoughSpace(path)) {
            callback.onFinished(AlResult.OK);
        } else {
            // Posted because checkSpace may be called off the main thread, and dialogs must be
            // shown on it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showLowSpaceDialog(activity, path);
                }
            });
            // BAD is delivered at once, before the posted dialog appears. The callback does not
            // wait for the user to clear space.
            callback.onFinished(AlResult.BAD);
        }
    }
}
