/*
 * Builds the overlay window parameters for the floating ball and computes the screen area it may
 * move in. The layout params anchor the window at the top-left, so its x and y are plain offsets,
 * matching the coordinates FloatBall uses. getUsableSize starts from the default display size.
 * Depending on API level, notch, status-bar and navigation-bar state, and a few device brands, it
 * widens that size to the real display size or subtracts bar heights along the long axis of the
 * current orientation.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.m4399.operate.NotchCompat;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.component.NavigationBarCompat;
import cn.m4399.operate.support.DeviceInfo;

public class WindowHelper {

    /**
     * Build layout params used by window manager.
     *
     * @param context the context for building window's params.
     * @return the layout params.
     */
    @SuppressWarnings("deprecation")
    static WindowManager.LayoutParams createLayoutParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The window never takes focus and lets touches outside it reach the windows below, while
        // still being told about those outside touches.
        params.flags =
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (NavigationBarCompat.isTranslucent()) {
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }
        }

        // An Activity context uses an application window type. Other contexts need a system
        // overlay type picked by API level, and one manufacturer gets the phone type before API
        // 25.
        if (context instanceof Activity) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                    params.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    params.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
            }
        }
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The current time makes each window title distinct.
        params.setTitle("GameAssistWindow:" + System.currentTimeMillis());

        NotchCompat.applyToLayout(params);

        return params;
    }

    public static Pair<Integer, Integer> getUsableSize(Context context) {
        int usableWidth;
        int usableHeight;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The default display size is the starting point that the branches below widen or shrink.
        usableWidth = windowManager.getDefaultDisplay().getWidth();
        usableHeight = windowManager.getDefaultDisplay().getHeight();
        boolean isPortrait = OperateCenter.getInstance().getConfig().isPortrait();
        // Status bar height.
        int notchHeight = NotchCompat.getStatusBarHeight(context);
        boolean needDodge = NavigationBarCompat.isTranslucent();
        String brand = Build.BRAND;

        if (DeviceInfo.sdkInt >= Build.VERSION_CODES.P) {
            Point size = new Point();
            // Full size of the display.
            windowManager.getDefaultDisplay().getRealSize(size);
            // Whether the real size exceeds the usable size plus the status bar.
            boolean isStayUnderStatusBarOrNotch;
            // Compares the real size with the usable size plus the status bar along the long axis.
            // Example in portrait: a usable height of 2000 and a status bar of 80 make 2080, and a
            // real height of 2160 exceeds that, so the result is true.
            if (isPortrait) {
                isStayUnderStatusBarOrNotch = !(size.y <= usableHeight + notchHeight);
            } else {
                isStayUnderStatusBarOrNotch = !(size.x <= usableWidth + notchHeight);
            }

            // For one brand, this check is replaced by whether the navigation bar is showing.
            if (isStayUnderStatusBarOrNotch && "ZTE".equals(brand)) {
                isStayUnderStatusBarOrNotch = NavigationBarCompat.showing == true;
            }

            // The real size is used when there is a notch, when the ball can sit under the bars
            // with a translucent navigation bar, or, for one brand, when it cannot.
            boolean hasCutout = (NotchCompat.getNotchHeight() != 0)
                    || ((isStayUnderStatusBarOrNotch && needDodge)
                    || !isStayUnderStatusBarOrNotch && "ZTE".equals(brand));
            if (hasCutout) {
                usableWidth = size.x;
                usableHeight = size.y;
                int cutoutHeight = NotchCompat.getNotchHeight();
                // Without a notch height the status bar is taken off again, except for two brands.
                if (cutoutHeight == 0
                        && !("blackshark".equals(brand) || "HONOR".equals(brand))) {
                    if (isPortrait) {
                        usableHeight = usableHeight - notchHeight;
                    } else {
                        usableWidth = usableWidth - notchHeight;
                    }
                }
            }

            // With a notch, room under the bars and an opaque navigation bar, the navigation bar
            // height is also removed.
            if ((NotchCompat.getNotchHeight() != 0 && isStayUnderStatusBarOrNotch && !needDodge)) {
                if (isPortrait) {
                    usableHeight = usableHeight - NavigationBarCompat.getHeight(true, context);
                } else {
                    usableWidth = usableWidth - NavigationBarCompat.getHeight(true, context);
                }

            }
        }
        if (DeviceInfo.sdkInt < Build.VERSION_CODES.P) {
            // Before API 28, tall screens lose the status bar height and, with a translucent
            // navigation bar, regain the navigation bar height. For one brand with its navigation
            // bar hidden, the size instead gains twice the status bar height.
            if (isTallScreen(context)) {
                if (isPortrait) {
                    usableHeight = usableHeight - notchHeight + ((needDodge) ? NavigationBarCompat.getHeight(true, context) : 0);
                } else {
                    usableWidth = usableWidth - notchHeight + ((needDodge) ? NavigationBarCompat.getHeight(true, context) : 0);
                }
            }
            else if ("ZTE".equals(brand) && !NavigationBarCompat.showing) {
                if (isPortrait) {
                    usableHeight += notchHeight * 2;
                } else {
                    usableWidth += notchHeight * 2;
                }
            }
        }
        return new Pair<>(usableWidth, usableHeight);
    }

    private static boolean isTallScreen(Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager == null) {
            return false;
        }
        Display display = mWindowManager.getDefaultDisplay();
        // Compares the long and short sides of the real display: 2340x1080 gives about 2.17 and
        // counts as tall, while 1920x1080 gives about 1.78 and does not.
        Point outPoint = new Point();
        display.getRealSize(outPoint);
        float longSide, shortSide;
        if (outPoint.x < outPoint.y) {
            longSide = outPoint.y;
            shortSide = outPoint.x;
        } else {
            longSide = outPoint.x;
            shortSide = outPoint.y;
        }
        final float minTallRatio = 1.97f;
        return (longSide / shortSide >= minTallRatio);
    }
}
