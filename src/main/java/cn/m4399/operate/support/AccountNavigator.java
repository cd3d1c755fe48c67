/*
 * Static helpers the SDK calls to end the game, open or install downloaded files, and read version
 * names and codes. Leaving always ends in killProcess, which ends the process outright. The file
 * and version helpers take the application context from AppContextHolder, so init must have run
 * first. Many methods are plain aliases that forward to one implementation.
 */
package cn.m4399.operate.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Leaving the game, opening downloaded files and the versions of the game, the SDK and the game box.
 */
public class AccountNavigator {

    /** Finishes the game's activity and ends the process. */
    public static void exit(Activity activity) {
        // An activity that is already finishing or destroyed is not finished again, but the
        // process is killed in every case.
        if (ActivityChecker.isValid(activity)) {
            activity.finish();
        }
        killProcess(activity);
    }

    public static void quit(Activity activity) {
        exit(activity);
    }

    public static void exitGame(Activity activity) {
        exit(activity);
    }

    /** The user backed out of a page the game waits on: the waiting job hears it cancelled. */
    public static void notifyBack(ResultCallback<Void> callback) {
        if (callback != null) {
            // This is the shared failure result: code -1, not successful, empty message. A null
            // callback is skipped.
            callback.onResult(AlResult.BAD);
        }
    }

    /** The user refused to go on (result code 5): the game ends. */
    public static void handleRejected(Context context) {
        killProcess(context);
    }

    public static void killProcess(Context context) {
        Logger.info("kill process, context: %s", context);
        // Both the pid kill and System.exit end the process, so no code after a call to this
        // method should be relied on to run.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /** Opens a downloaded file with the app that handles its type; an APK goes to the installer. */
    public static boolean openFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        Context context = AppContextHolder.context();
        // The extension comes from the file URI, e.g. report.pdf gives pdf, which is then mapped
        // to a MIME type. A path ending in .apk always gets the installer type instead.
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mime = path.endsWith(".apk") ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity. The read grant lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileProvider.getUriForFile(context,
                context.getPackageName() + ".operate.FileProvider", file), mime == null ? "*/*" : mime);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn("no app opens %s", path);
            return false;
        }
    }

    public static boolean installApk(String path) {
        return openFile(path);
    }

    public static boolean install(File apk) {
        return openFile(apk.getAbsolutePath());
    }

    /**
     * Flags 0 asks for the basic package fields only. The result is null when the package is not
     * installed.
     */
    private static PackageInfo packageInfo(String packageName) {
        try {
            return AppContextHolder.context().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The installed game box's version name, empty when it is not installed. */
    public static String getGameBoxVersion() {
        PackageInfo info = packageInfo(ActivityChecker.GAME_BOX_PACKAGE);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getBoxVersion() {
        return getGameBoxVersion();
    }

    public static String gameBoxVersion() {
        return getGameBoxVersion();
    }

    public static String getVersion() {
        return getGameBoxVersion();
    }

    public static ApplicationInfo getApplicationInfo() {
        return AppContextHolder.context().getApplicationInfo();
    }

    /** The game's name as its launcher shows it. */
    public static String getName() {
        Context context = AppContextHolder.context();
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo(AppContextHolder.context().getPackageName());
        // Unlike getGameBoxVersion, this returns null for a package that has no version name.
        return info == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int versionCode() {
        PackageInfo info = packageInfo(AppContextHolder.context().getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public static int getVersionCode() {
        return versionCode();
    }

    public static String getSdkVersionName() {
        // This is the SDK's own version as set on the config at init, not the game's version.
        return AppContextHolder.config().version;
    }

    public static int getSdkVersionCode() {
        return AppContextHolder.config().versionCode;
    }
}
