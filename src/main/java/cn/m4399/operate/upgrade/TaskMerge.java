/*
 * Rebuilds a full apk on a background thread by applying a downloaded patch to the installed
 * source apk through a native call, then launches the installer on the result. The caller sets a
 * progress listener and then executes with the source path and the patch path. doInBackground
 * stores outputPath, which onPostExecute later reads either to install the merged apk or to delete
 * a broken one. Progress step 4 is reported before merging and step 5 after a successful merge.
 */
package cn.m4399.operate.upgrade;

import android.os.AsyncTask;

import cn.m4399.operate.FileUtils;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;

import java.io.File;

class TaskMerge extends AsyncTask<String, Void, AlResult<Void>> {
    UpgradeProgress<Void> progress;
    private String outputPath;

    public void setProgress(UpgradeProgress<Void> progress) {
        this.progress = progress;
    }

    @Override
    protected void onPreExecute() {
        if (progress != null) {
            progress.onProgress(4L);
        }
    }

    @Override
    protected void onPostExecute(final AlResult<Void> result) {
        if (progress != null) {
            if (result.success()) {
                progress.onProgress(5L);

                // Report an error when the installer could not be launched
                if (!AccountNavigator.install(new File(outputPath))) {
                    progress.onFinished(3,
                            ResUtils.resolve(ResUtils.getString("m4399_ope_upd_error_launch_apk_installer")), null);
                }
            } else {
                progress.onFinished(result.code(), result.message(), null);

                // Remove broken file, when merging failed.
                if (outputPath != null) {
                    FileUtils.deleteFilePath(outputPath);
                }
            }
        } else {
            Logger.warn("Patch merge finished, bug progress listener is null");
        }
    }

    @Override
    protected AlResult<Void> doInBackground(String... params) {
        // Two parameters are required, source first and patch second; with fewer, indexing throws.
        String source = params[0];
        String patch = params[1];

        if (!FileUtils.canRead(patch) || !FileUtils.canRead(source)) {
            return new AlResult<>(1, false,
                    ResUtils.getString("m4399_ope_upd_error_file_access"));
        }

        // The output name is the patch path without ".patch", e.g. "/d/game.apk.patch" becomes
        // "/d/game.apk".
        outputPath = patch.replace(".patch", "");
        // Any output left by an earlier run is deleted first, so ensureFile creates a fresh empty
        // file.
        FileUtils.deleteFilePath(outputPath);
        if (!FileUtils.ensureFile(outputPath)) {
            return new AlResult<>(1, false,
                    ResUtils.getString("m4399_ope_upd_error_merge_io"));
        }
        FileUtils.makeReadable(outputPath);

        Logger.debug("%s, %s, %s", patch, source, outputPath);
        int errno = applyPatch(patch, source, outputPath);
        // The native merge returns 0 on success; any other value becomes failure code 2.
        return errno == 0 ? AlResult.OK
                : new AlResult<>(2, false,
                ResUtils.getString("m4399_ope_upd_error_merge_xdelta3"));
    }

    public static native int applyPatch(String patch, String source, String output);
}
