/*
 * Checks at startup that the host app's manifest and assets hold what the SDK needs, throwing
 * ExceptionInInitializerError with a message naming the missing or wrong entry. verifyManifest is
 * the entry point: it shows a debug warning, stops for cloud pay, and otherwise runs the file
 * provider, launcher activity, activity, service, permission and asset checks in that order, the
 * first two only on newer API levels. A failed activity or service lookup makes its check fail,
 * while an unreadable permission list or an empty provider list passes.
 */
package cn.m4399.operate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Process;
import android.widget.Toast;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.DeviceInfo;
import cn.m4399.operate.support.Logger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ManifestChecker {
    private static final String PROVIDER_CLASS_NAME = "cn.m4399.operate.OpeFileProvider";
    private static final String INSTALL_PERMISSION = "android.permission.REQUEST_INSTALL_PACKAGES";
    /**
     * Each name must equal an activity name in the manifest exactly; checkComponents throws on the
     * first missing one in this order.
     */
    private static final String[] activityClassNames = {
        "cn.m4399.operate.component.OperateActivity",
        "cn.m4399.operate.recharge.RechargeActivity",
        "com.alipay.sdk.app.H5PayActivity",
        "cn.com.chinatelecom.account.sdk.ui.AuthActivity",
        "cn.com.chinatelecom.account.sdk.ui.PrivacyWebviewActivity",
        "cn.m4399.operate.account.onekey.wo.WoLoginActivity",
        "com.cmic.gen.sdk.view.GenLoginAuthActivity",
        // Face recognition
        "com.tencent.cloud.huiyansdkface.facelight.ui.FaceVerifyActivity",
        "com.tencent.cloud.huiyansdkface.facelight.ui.FaceGuideActivity",
        "com.tencent.cloud.huiyansdkface.facelight.ui.FaceProtocalActivity"
    };

    /**
     * Each must be in requestedPermissions whenever that list can be read.
     */
    private static final String[] requiredPermissions = {
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.CHANGE_NETWORK_STATE,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.GET_TASKS,
        Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Asset paths that must open through AssetManager.
     */
    private static final String[] assetFiles = {
        "m4399_ope_fab_hide_animation.gif",
        "models/face-tracker-v001/yt_model_config.ini",
    };

    private static final String[] serviceClassNames = {
        "cn.m4399.operate.video.record.container.RecordService",
    };

    /**
     * Bit tested in the app's hidden privateFlags; when set, the launcher activity check is
     * skipped.
     */
    public static final int SCREEN_SIZE_FLAG = 0x0800;

    /**
     * Value a launcher activity's hidden resizeMode must equal to count as resizable; it is
     * public, so callers can change what is compared.
     */
    public int resizeMode = 0x0;

    /**
     * Only when the app-level bit is clear, or privateFlags can't be read, does it look at the
     * launcher activity; if that activity's resizeMode differs from the resizeMode field or can't
     * be read, its configChanges must cover every flag in checkConfigChanges. A failed package
     * lookup leaves resizable true and skips the check.
     */
    private void checkLauncherActivity(PackageManager pm, String pkg) {
        boolean resizable = true;
        try {
            PackageInfo info = pm.getPackageInfo(pkg, 0);
            resizable = hasPrivateFlag(info.applicationInfo);
            Logger.verbose("*************** appResizeableActivityFalse : %s", resizable);
        } catch (Exception ignored) {
        }

        if (!resizable) {
            // Verify launcher activity
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setPackage(pkg);
            List<ResolveInfo> lists = pm.queryIntentActivities(mainIntent, 0);
            // Only the first resolved launcher activity is checked; none at all passes.
            ResolveInfo resolve = lists.isEmpty() ? null : lists.iterator().next();
            if (resolve != null) {
                ActivityInfo activityInfo = resolve.activityInfo;
                boolean activityResizable = isResizeable(activityInfo);
                Logger.verbose("*************** launcherResizeableActivityFalse: %s", activityResizable);
                if (!activityResizable) {
                    checkConfigChanges(activityInfo);
                }
            }
        }
    }

    private void checkActivities(PackageManager pm, String pkg) {
        ActivityInfo[] infos = null;
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            infos = pkgInfo.activities;
        } catch (Throwable ignored) {
        }

        checkComponents(infos, activityClassNames);
    }

    private void checkServices(PackageManager pm, String pkg) {
        ServiceInfo[] infos = null;
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(pkg, PackageManager.GET_SERVICES);
            infos = pkgInfo.services;
        } catch (Throwable ignored) {
        }

        checkComponents(infos, serviceClassNames);
    }

    /**
     * The debug warning comes before the cloud pay return, so it appears in both cases. The file
     * provider check follows the app's targetSdkVersion, while the launcher check follows the
     * device's API level.
     */
    void verifyManifest(Activity ctx, boolean debug, boolean isCloudPay) {
        showDebugWarning(ctx, debug);

        // Cloud pay skips all manifest checks.
        if (isCloudPay) {
            Logger.info("Ignore Sdk check for cloud pay!");
            return;
        }

        int targetSdkVersion = ctx.getApplicationInfo().targetSdkVersion;
        String pkg = ctx.getPackageName();
        PackageManager pm = ctx.getPackageManager();

        // target sdk version: >= 24
        if (targetSdkVersion >= Build.VERSION_CODES.N) {
            checkFileProvider(pm, pkg);
        }

        if (DeviceInfo.sdkInt >= Build.VERSION_CODES.N) {
            checkLauncherActivity(pm, pkg);
        }
        checkActivities(pm, pkg);
        checkServices(pm, pkg);
        checkPermissions(pm, targetSdkVersion, pkg);
        checkAssets(ctx);
    }

    private void showDebugWarning(Activity ctx, boolean debug) {
        if (debug) {
            final String err = AccountManager.TAG + ": WARNING, please disable debug flag when App released";
            cn.m4399.operate.support.Logger.warn(err);
            Toast.makeText(ctx, err, Toast.LENGTH_LONG).show();
        }
    }

    private boolean isResizeable(ActivityInfo activityInfo) {
        // 'resizeMode' is a hidden field, so it is read via reflection.
        try {
            Field field = activityInfo.getClass().getDeclaredField("resizeMode");
            field.setAccessible(true);
            // Reflection failure returns false, which counts as not resizable and leads to the
            // configChanges check.
            return field.getInt(activityInfo) == resizeMode;
        } catch (Exception ignored) {
        }

        return false;
    }

    private void checkFileProvider(PackageManager pm, String pkg) {
        // For package com.game the only accepted authority is com.game.operate.FileProvider.
        String expectedAuthority = pkg + ".operate.FileProvider";
        List<ProviderInfo> providers =
                pm.queryContentProviders(pkg, Process.myUid(), 0);

        // Having no providers passes; only an OpeFileProvider with a different authority fails.
        if (providers == null || providers.size() <= 0) {
            return;
        }

        try {
            for (ProviderInfo provider : providers) {
                // Found file provider component with an unexpected authority.
                // ExceptionInInitializerError is an Error, so the catch below does not swallow it.
                if (PROVIDER_CLASS_NAME.equals(provider.name) && !expectedAuthority.equals(provider.authority)) {
                    final String err = ": Unexpected " + PROVIDER_CLASS_NAME
                            + ", check its existence and its authority matched with "
                            + "'" + pkg + ".operate.FileProvider" + "'";
                    throw new ExceptionInInitializerError(AccountManager.TAG + err);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Every name in comps must equal some info.name; null or empty infos, as left by a failed
     * lookup, fail at once and report comps[0].
     */
    private void checkComponents(ComponentInfo[] infos, String[] comps) {
        if (infos == null || infos.length <= 0) {
            throw new ExceptionInInitializerError(AccountManager.TAG + ": '" + comps[0] + "' not exist in your AndroidManifest.xml");
        }

        for (String comp : comps) {
            boolean found = false;
            for (ComponentInfo info : infos) {
                if (comp.equals(info.name)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new ExceptionInInitializerError(AccountManager.TAG + ": '" + comp
                    + "' not exist in your AndroidManifest.xml");
            }
        }
    }

    private boolean hasPrivateFlag(Object info) {
        // 'privateFlags' is a hidden field, so it is read via reflection.
        try {
            Field privateFlags = info.getClass().getDeclaredField("privateFlags");
            privateFlags.setAccessible(true);
            // Reflection failure returns false, the same as the bit being clear.
            return (privateFlags.getInt(info) & SCREEN_SIZE_FLAG) != 0;
        } catch (Exception ignored) {
        }

        return false;
    }

    private void checkConfigChanges(ActivityInfo activityInfo) {
        int[] confFlags = new int[]{
            ActivityInfo.CONFIG_ORIENTATION,  // 128
            ActivityInfo.CONFIG_SCREEN_SIZE, // 1024
            ActivityInfo.CONFIG_KEYBOARD_HIDDEN, // 32
            ActivityInfo.CONFIG_SCREEN_LAYOUT, // 256
            ActivityInfo.CONFIG_NAVIGATION, // 64
            // API version >= 13, value  = 2048
            ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE,
            // value = 1073741824
            ActivityInfo.CONFIG_FONT_SCALE
        };
        for (int flag : confFlags) {
            // True when flag's bit is missing from configChanges: with configChanges 1152
            // (orientation|screenSize), flag 32 gives 1184, which differs, so it throws. The
            // message lists every required value, not just the missing one.
            if ((flag | activityInfo.configChanges) != activityInfo.configChanges) {
                final String h = ": Unexpected " + activityInfo.name + "\n"
                    +
                    "check if its 'android:configChanges' is"
                    + " 'orientation"
                    + "|screenSize"
                    + "|keyboardHidden"
                    + "|screenLayout"
                    + "|navigation"
                    + "|smallestScreenSize"
                    + "|fontScale"
                    + "'";

                throw new ExceptionInInitializerError(AccountManager.TAG + h);
            }
        }
    }

    /**
     * perms stays empty when the lookup fails or requestedPermissions is null, since Arrays.asList
     * then throws into the Throwable catch; an empty list skips every permission check.
     */
    private void checkPermissions(PackageManager pm, int targetSdkVersion, String pkg) {
        List<String> perms = new ArrayList<>();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            perms = Arrays.asList(pkgInfo.requestedPermissions);
        } catch (Throwable ignored) {
        }

        if (perms.size() > 0) {
            for (String perm : requiredPermissions) {
                // Throws on the first required permission missing, in the array's order.
                if (!perms.contains(perm)) {
                    final String h = "Required permission '" + perm + "' not registered in AndroidManifest.xml";
                    throw new ExceptionInInitializerError(AccountManager.TAG + h);
                }
            }

            // Only checked when targeting Android 8.0 (API 26) or later.
            if (targetSdkVersion >= Build.VERSION_CODES.O) {
                if (!perms.contains(INSTALL_PERMISSION)) {
                    final String h = "Required Permission '" + INSTALL_PERMISSION +
                                         "' not registered in AndroidManifest.xml may cause" +
                                         " compat issue on Android 8.0+";
                    throw new ExceptionInInitializerError(AccountManager.TAG + h);
                }
            }
        }
    }

    private void checkAssets(Context context) {
        for (String file : assetFiles) {
            try {
                // Opening and closing at once only proves the asset exists; any IOException
                // becomes a fatal error naming the file.
                context.getResources().getAssets().open(file).close();
            } catch (IOException e) {
               throw new ExceptionInInitializerError(AccountManager.TAG + ": Missing '" + file
                       + "', check whether it is in the assets folder");
            }
        }
    }
}
