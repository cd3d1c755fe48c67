/*
 * Adapts activities, dialogs and floating windows to notched screens through a helper that exists
 * only on Android 9 (API 28) and newer. The public apply methods first ask shouldCompat. It passes
 * when forcing is on and the system supports it, or when a helper exists and the operate config
 * asks for notch compat. updateNotchHeight stores the measured notch height in shared static
 * state. adjustWindow then uses it, with a cached status bar height, to push known SDK views below
 * the status bar.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.m4399.operate.component.StatusBars;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.ActivityValidator;

/**
 * Handle notch screen.
 */
public class NotchCompat {

    /**
     * Built once in the static block and null below API 28, so applyHelper and
     * applyHelperWithCallback test it for null before use.
     */
    private static final NotchHelper helper;

    /**
     * Zero until a successful updateNotchHeight; while it stays zero, adjustWindow does nothing
     * unless compat is forced.
     */
    private static int notchHeight = 0;

    /**
     * Cache for getStatusBarHeight; zero means the value has not been looked up yet.
     */
    private static int statusBarHeight = 0;

    private static boolean forceEnabled;
    // Initial helper.
    static {
        helper = createHelper();
    }

    /**
     * Call it for display on the notch screen.
     *
     * @param activity Compat for this activity. Activity should be displayed after called.
     */
    public static void apply(final Activity activity) {
        if (shouldCompat()) {
            helper.applyActivity(activity);
        }
    }

    /**
     * Creates the helper on API 28 and above.
     *
     * @return The helper, or null below API 28.
     */
    private static NotchHelper createHelper() {
        if (isApi28OrAbove()) {
            return new NotchHelper();
        }
        return null;
    }

    /**
     * Is support, and should compat.
     *
     * @return True - it should be called to compat.
     */
    private static boolean shouldCompat() {
        return (forceEnabled && isCompatEnabled()) || (helper != null && isNotchConfigured());
    }

    /**
     *
     * @return 刘海高度,可能为 0。
     */
    public static int getNotchHeight() {
        return notchHeight;
    }

    /**
     * Is current system supports this.
     *
     * @return True - support.
     */
    public static boolean isCompatEnabled() {
        return NotchHelper.supported;
    }

    private static boolean isNotchConfigured() {
        return OperateCenter.getInstance().getConfig().compatNotch();
    }

    /**
     * Call it for display for dialog on the notch screen.
     *
     * @param gravity Position of float layout information.
     */
    public static void applyToLayout(WindowManager.LayoutParams gravity) {
        if (shouldCompat()) {
            helper.adjustLayout(gravity);
        }
    }

    /**
     * To be compatible with landscape display for dialog on the notch screen.
     *
     * @param dialog Compat for this dialog. Dialog should be displayed after called.
     */
    public static void applyToDialog(Dialog dialog) {
        if (shouldCompat()) {
            helper.adjustDialog(dialog);
        }
    }

    /**
     * 重新设置刘海高度。
     */
    public void updateNotchHeight() {
        Activity activity = AccountManager.get().currentActivity();
        if (!ActivityChecker.isValid(activity)) {
            return;
        }

        // With notch compat configured, the helper is asked to measure and the height is stored
        // only on a successful result; otherwise it is applied without a callback and notchHeight
        // keeps its old value.
        if (isNotchConfigured()) {
            applyHelperWithCallback(activity, new ResultCallback<Integer>() {
                @Override
                public void onResult(AlResult<Integer> result) {
                    if (result.success()) {
                        notchHeight = result.data();
                    }
                }
            });
        } else {
            applyHelper(activity);
        }

        // Status bars are applied in both branches, after the helper call.
        StatusBars.apply(activity);
    }

    /**
     * Forces compat when the system supports it.
     */
    public static void setForceEnabled(boolean forceEnabled) {
        NotchCompat.forceEnabled = forceEnabled;
    }
    private void applyHelper(Activity activity) {
        if (helper != null) {
            helper.apply(activity, null, false);
        }
    }

    /**
     * Adjust window.
     *
     * @param activity Common window.
     */
    public static void adjustActivityWindow(Activity activity) {
        if (ActivityValidator.isValid(activity)) {
            adjustWindow(activity.getWindow());
        }
    }

    /**
     * Adjust dialog window.
     *
     * @param dialog Common dialog.
     */

    public static void adjustDialogWindow(Dialog dialog) {
        if (ActivityValidator.isValid(dialog.getOwnerActivity())) {
            adjustWindow(dialog.getWindow());
        }
    }

    private static void adjustWindow(Window window) {
        // Forced compat adjusts regardless of notch height; otherwise a zero notchHeight, as
        // before any successful updateNotchHeight, leaves the window untouched.
        if ((forceEnabled && isCompatEnabled()) || (shouldCompat() && (notchHeight != 0))) {
            View content = window.findViewById(android.R.id.content);

            View navigationBar = content.findViewById(ResUtils.getId("m4399_navigation_bar"));
            // A layout with the SDK navigation bar shifts only that bar and returns, leaving any
            // web views in place.
            if (navigationBar != null) {
                adjustViewMargin(navigationBar, window);
                return;
            }

            View webviewParent = content.findViewById(ResUtils.getId("m4399_webview_parent"));
            View webErrorView = content.findViewById(ResUtils.getId("m4399_webview_stub_error_view"));
            // Without a navigation bar, the web view container and the error view are shifted
            // independently, each only if present.
            if (webviewParent != null) {
                adjustViewMargin(webviewParent, window);
            }
            if (webErrorView != null) {
                adjustViewMargin(webErrorView, window);
            }
        }
    }

    private static void adjustViewMargin(View view, Window window) {

        // Linear and relative layout children get a top margin equal to the status bar height;
        // views with any other layout param type are left unchanged.
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, getStatusBarHeight(window.getContext()), 0, 0);
            view.setLayoutParams(params);
        } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            // A frame layout child instead becomes ResUtils.dp(56) plus the status bar height tall
            // and takes the status bar height as top padding; with a 72-pixel status bar its
            // content starts 72 pixels down.
            params.height = ResUtils.dp(56.0F) + getStatusBarHeight(window.getContext());
            view.setLayoutParams(params);
            //不足部分用 Padding 补齐
            view.setPadding(0, getStatusBarHeight(window.getContext()), 0, 0);
        } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, getStatusBarHeight(window.getContext()), 0, 0);
            view.setLayoutParams(params);
        }

    }

    /**
     * 标准状态栏高度。
     */
    public static int getStatusBarHeight(Context context) {
        // The first non-zero height found is kept for the process, whatever context later calls
        // pass; a zero result is looked up again on the next call.
        if (statusBarHeight != 0) {
            return statusBarHeight;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight =  resources.getDimensionPixelSize(id);
        return statusBarHeight;
    }

    private void applyHelperWithCallback(Activity activity, final ResultCallback<Integer> callback) {
        if (helper != null) {
            helper.apply(activity, callback, true);
        } else {
            // Below API 28 the callback still fires at once, with AlResult.BAD and data 0, and
            // updateNotchHeight stores data only when success() holds.
            callback.onResult(new AlResult<>(AlResult.BAD, 0));
        }
    }

    private static boolean isApi28OrAbove() {
        // VERSION_CODES.P is API level 28.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
