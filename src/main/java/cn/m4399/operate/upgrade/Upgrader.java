/*
 * Static entry points for the upgrade flow: checking, showing the dialog, querying the latest
 * version, downloading, and installing. A download writes either a patch or a full apk to the
 * model's temp path and marks the model's local file when it ends with code 0 or -1. Install then
 * launches a local apk directly, or first merges a local patch with TaskMerge. Progress step 5
 * means the installer is about to launch, and code 3 reports a local failure.
 */
package cn.m4399.operate.upgrade;

import android.content.DialogInterface;
import android.os.AsyncTask;

import cn.m4399.operate.FileDownloadTask;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ProgressCallback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;

import java.io.File;

public class Upgrader {
    /**
     * Bytes per MB (1048576), used to show apk sizes in MB.
     */
    static final float MEGABYTE = 1024.0f * 1024.0f;

    public static void checkUpgrade(ResultCallback<UpgradeModel> callback) {
        new UpgradeChecker().checkUpgradeAsync(callback);
    }

    public static void installDownloaded(UpgradeModel model, final UpgradeProgress<Void> progress) {
        UpgradeStats.logInsideInstall();

        // A local apk is preferred over a local patch when both are present.
        if (model.hasLocalApk()) {
            // onFinished is called only when the installer cannot be launched; success reports
            // only step 5.
            progress.onProgress(5L);

            // Report an error when the installer could not be launched
            if (!AccountNavigator.install(new File(model.tempFilePath()))) {
                progress.onFinished(3,
                        ResUtils.resolve(ResUtils.getString("m4399_ope_upd_error_launch_apk_installer")), null);
            }
        } else if (model.hasLocalPatch()) {
            TaskMerge task = new TaskMerge();
            // Wraps the caller's listener so that, once step 5 is forwarded, the model prepares
            // its temp path before TaskMerge launches the installer on the merged file.
            task.setProgress(new UpgradeProgress<Void>() {
                @Override
                public void onFinished(int error, String message, Void result) {
                    progress.onFinished(error, message, null);
                }

                @Override
                public void onProgress(long... params) {
                    progress.onProgress(params);
                    // TaskMerge reports single values, 4 and then 5, so only the first element is
                    // checked.
                    if (params[0] == 5L) {
                        model.prepareTempPath();
                    }
                }

                @Override
                public void onStart() {
                    progress.onStart();
                }
            });
            // The argument order, source and then patch, matches what TaskMerge reads; here the
            // temp path holds the patch.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    model.getSourceDir(), model.tempFilePath());
        } else {
            // Neither a local apk nor a local patch is present, so code 3 is reported without
            // starting a task.
            progress.onFinished(3,
                    ResUtils.resolve(ResUtils.getString("m4399_ope_upd_error_no_file")), null);
        }
    }

    public static void showUpgradeDialog(UpgradeModel model, DialogInterface.OnDismissListener listener) {
        UpgradeDialogs.showDialog(model, listener);
    }

    public static void checkLatestVersion(UpgradeProgress<UpgradeInfo> progress) {
        new UpgradeInfoTask(progress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void downloadUpgrade(final UpgradeModel model, final UpgradeProgress<Void> progress) {
        UpgradeStats.logInsideDownload();

        final String tmp = model.tempFilePath();
        FileDownloadTask task = new FileDownloadTask(new ProgressCallback<Void>() {
            @Override
            public void onStart() {
                progress.onStart();
            }

            @Override
            public void onProgress(long... params) {
                progress.onProgress(params);
            }

            @Override
            public void onFinished(AlResult<Void> result) {
                int code = result.code();
                progress.onFinished(code, result.message(), result.data());

                // Codes 0 and -1 both count as a file on disk; any other code leaves the model
                // unmarked.
                if (code == 0 || code == -1) {
                    model.markLocalFile();
                }
            }
        });

        // The temp file is created and made readable before the download starts. The task gets the
        // url, the target path and the expected MD5.
        if (FileUtils.ensureFile(tmp)) {
            FileUtils.makeReadable(tmp);
            if (model.isPatchUpgrade()) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        model.patchUrl(), tmp, model.patchMd5());
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        model.apkUrl(), tmp, model.apkMd5());
            }
        } else {
            // If the temp file cannot be created, code 3 is reported, no task runs, and onStart is
            // never called.
            progress.onFinished(3,
                    ResUtils.resolve(ResUtils.getString("m4399_download_error_io")), null);
        }
    }
}
