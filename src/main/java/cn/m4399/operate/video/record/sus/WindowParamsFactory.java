/*
 * Builds the WindowManager.LayoutParams for the floating recorder window: an application window
 * that takes no focus, lets touches outside it pass through, sizes to its content and is anchored
 * at the top-left. Brand strings from Build pick a window title and extra flag bits, one case
 * through reflection. NotchCompat adjusts the params last.
 */
package cn.m4399.operate.video.record.sus;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import cn.m4399.operate.NotchCompat;

import java.lang.reflect.Field;

/**
 * A helper class to create the {@link WindowManager} layout params.
 */
public class WindowParamsFactory {
    public static WindowManager.LayoutParams createParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // Adds a fixed flag bit for the two strings checked here; both comparisons are exact and
        // case-sensitive.
        if ("blackshark".equals(Build.BRAND) || "HUAWEI".equals(Build.MANUFACTURER)) {
            params.flags |= 0x8000000;
        }
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes the x and y that SuspensionWindow writes into these params plain
        // offsets from the top-left corner.
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window title depends on the vendor ROM.
        params.setTitle(titleFor(params, Build.BRAND));
        // Notch
        NotchCompat.applyToLayout(params);

        return params;
    }

    private static String titleFor(WindowManager.LayoutParams params, String brand) {
        // A null brand gets an empty title. Unmatched brands also get an empty title and no extra
        // flags.
        if (brand == null) {
            return "";
        }
        switch (brand) {
            case "Meizu":
                setMeizuFlags(params, 0x00002000);
                return "SysScreenRecorder";
            case "OPPO":
                return "com.coloros.screenrecorder.FloatView";
            case "vivo":
                return "screen_record_menu";
            case "HUAWEI":
            case "HONOR":
                return "ScreenRecoderTimer";
            case "blackshark":
            // Both spellings are listed because the switch compares strings exactly; this case
            // also ORs in a constant flag value.
            case "xiaomi":
            case "Xiaomi":
                params.flags |= 0x1028;
                return "com.miui.screenrecorder";
            default:
                return "";
        }
    }

    /**
     * Sets the flags of Meizu's extra layout params by reflection.
     */
    private static void setMeizuFlags(WindowManager.LayoutParams params, int flags) {
        // Loads the class by name, sets its declared flags field on a new instance, and stores
        // that instance in a public field of params. Where the class or field does not exist, the
        // exception is printed and params are left unchanged.
        try {
            Class<?> clsLayoutParams = Class.forName("android.view.MeizuLayoutParams");
            Field fldFlags = clsLayoutParams.getDeclaredField("flags");
            fldFlags.setAccessible(true);
            Object obMeizuParams = clsLayoutParams.newInstance();
            fldFlags.setInt(obMeizuParams, flags);
            Field mzParams = params.getClass().getField("meizuParams");
            mzParams.set(params, obMeizuParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
