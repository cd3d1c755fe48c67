/*
 * Static yes/no checks made before showing UI or calling out. They cover whether an activity can
 * still show windows, whether permissions are held, whether a package is installed, whether an
 * intent has a handler, whether a player is logged in, and whether a network is connected. The
 * package, permission, intent and network checks take the application context from
 * AppContextHolder, so init must have run. Most methods are aliases that forward to one check.
 */
package cn.m4399.operate.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.m4399.operate.provider.AccountManager;

/**
 * Checks on activities, installed apps, intents and the network.
 */
public class ActivityChecker {
    /**
     * Package names that the install checks below look up.
     */
    public static final String GAME_BOX_PACKAGE = "com.m4399.gamecenter";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** The activity can still show windows: neither finishing nor destroyed. */
    public static boolean isValid(Activity activity) {
        // A null activity counts as not valid, so callers need no separate null check.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isAlive(Activity activity) {
        return isValid(activity);
    }

    public static boolean isActive(Activity activity) {
        return isValid(activity);
    }

    public static boolean isActivityAlive(Activity activity) {
        return isValid(activity);
    }

    public static boolean canShow(Activity activity) {
        return isValid(activity);
    }

    /** Whether the app holds all the given permissions. */
    public static boolean hasPermissions(String[] permissions) {
        Context context = AppContextHolder.context();
        // Each permission is checked for this process's pid and uid. The first one not granted
        // returns false, and an empty array returns true.
        for (String permission : permissions) {
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAppInstalled(String packageName) {
        // A package counts as installed when the package manager knows it; NameNotFoundException
        // is the only not-installed signal.
        try {
            AppContextHolder.context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether a player is logged in now. */
    public static boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    public static boolean isBoxInstalled() {
        return isAppInstalled(GAME_BOX_PACKAGE);
    }

    public static boolean isGameBoxInstalled() {
        return isBoxInstalled();
    }

    public static boolean hasGameBox() {
        return isBoxInstalled();
    }

    public static boolean isInstalled() {
        return isBoxInstalled();
    }

    public static boolean isWechatInstalled() {
        return isAppInstalled(WECHAT_PACKAGE);
    }

    public static boolean hasWeChat() {
        return isWechatInstalled();
    }

    public static boolean hasQQ() {
        return isAppInstalled(QQ_PACKAGE);
    }

    /** Whether the package is installed; source names the asking feature in the log. */
    public static boolean checkPackage(String source, String packageName) {
        boolean installed = isAppInstalled(packageName);
        Logger.debug("%s: %s installed %s", source, packageName, installed);
        return installed;
    }

    public static boolean canResolve(Intent intent) {
        PackageManager pm = AppContextHolder.context().getPackageManager();
        // A null intent gives false; otherwise the result is true when some activity answers the
        // intent.
        return intent != null && intent.resolveActivity(pm) != null;
    }

    public static boolean isResolvable(Intent intent) {
        return canResolve(intent);
    }

    public static boolean canResolve(String action, String packageName) {
        Intent intent = new Intent(action);
        // The lookup is limited to that package, so true means that package itself handles the
        // action.
        intent.setPackage(packageName);
        return canResolve(intent);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline. A network that
        // exists but is still connecting also gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }
}
