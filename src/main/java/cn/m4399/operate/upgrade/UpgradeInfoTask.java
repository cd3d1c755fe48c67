/*
 * Checks for a newer version on a background thread. It finds the installed apk, hashes it, picks
 * a download folder with room for it, and hands all three to UpgradeChecker.checkUpgrade. The
 * listener gets onStart before the work and onFinished with the code, the message and the model
 * after it. The listener is used without a null check, so it must not be null.
 */
package cn.m4399.operate.upgrade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import cn.m4399.operate.FileUtils;
import cn.m4399.operate.Md5Utils;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;

import java.io.File;

class UpgradeInfoTask extends AsyncTask<Void, Void, AlResult<UpgradeModel>> {

    private final UpgradeProgress<UpgradeInfo> progress;

    UpgradeInfoTask(UpgradeProgress<UpgradeInfo> listener) {
        progress = listener;
    }

    @Override
    protected void onPostExecute(AlResult<UpgradeModel> result) {
        // result.data() is an UpgradeModel that is handed on as the listener's UpgradeInfo.
        progress.onFinished(result.code(), result.message(), result.data());
    }

    @Override
    protected void onPreExecute() {
        progress.onStart();
    }

    @Override
    protected AlResult<UpgradeModel> doInBackground(Void... params) {
        String source = getSourceApkPath();
        if (source == null) {
            // Code 3 when the application info, and so the installed apk path, is unavailable.
            return new AlResult<>(3, false,
                    ResUtils.getString("m4399_ope_upd_check_source_error"));
        }

        String storage = chooseStorageDir(source);
        // The MD5 is taken over the whole installed apk file.
        return UpgradeChecker.checkUpgrade(source, Md5Utils.md5(new File(source)), storage);
    }

    private String getSourceApkPath() {
        ApplicationInfo info = AccountNavigator.getApplicationInfo();
        return info != null ? info.sourceDir : null;
    }

    private String chooseStorageDir(final String source) {
        final String downloadDir = AppContextHolder.getInstance().tempDir;
        final Context ctx = AppContextHolder.getContext();

        // External storage is tried only when it is mounted; otherwise the internal cache is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File externalStorage = ctx.getExternalFilesDir(null);
            if (externalStorage != null && externalStorage.exists()) {
                StatFs stat = new StatFs(externalStorage.getPath());
                // Bytes shifted right by 20 give whole MB, truncated, e.g. 31,900,000 bytes gives
                // 30.
                long sourceSize = new File(source).length() >> 20;
                // Free space in MB, compared with 1.5 times the source apk size
                long available = (stat.getAvailableBlocks() >> 10) * (stat.getBlockSize() >> 10);
                // E.g. a 30 MB source apk needs more than 45 MB free before external storage is
                // chosen.
                if (available > 1.5 * sourceSize) {
                    return externalStorage.getAbsolutePath() + File.separator + downloadDir;
                }
            }
        }

        // The internal fallback is created and made readable before its path is returned.
        String internal = ctx.getCacheDir().getAbsolutePath() + File.separator + downloadDir;
        FileUtils.ensureDir(internal);
        FileUtils.makeReadable(internal);
        return internal;
    }
}
