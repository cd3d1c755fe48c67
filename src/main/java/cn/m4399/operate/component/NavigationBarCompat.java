/*
 * Answers questions about the system navigation bar from two sources. The game activity's window
 * flags give translucency. The display's real and usable sizes, plus the platform dimension
 * resources, give visibility and height. getHeight also stores its visibility result in the static
 * showing field, so that field is only as current as the last getHeight call.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import cn.m4399.operate.provider.AccountManager;

/**
 * The navigation bar of the game's window: whether it is translucent (the game draws under it),
 * whether it shows, and its height.
 */
public class NavigationBarCompat {
    /** Whether the bar showed when its height was last looked up. */
    public static boolean showing;

    public static boolean isTranslucent() {
        Activity activity = AccountManager.getInstance().getActivity();
        // With no activity available, the bar counts as not translucent.
        return activity != null && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
    }

    /**
     * The bar's height in px for the current orientation; with onlyShowing, 0 while the bar does not
     * show (the display's real size equals the size left to the app).
     */
    public static int getHeight(boolean onlyShowing, Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // A difference on either axis counts as showing; for example, real 1080x2340 against
        // usable 1080x2214 sets showing to true. The field is written even when onlyShowing is
        // false.
        showing = real.x != usable.x || real.y != usable.y;
        if (onlyShowing && !showing) {
            return 0;
        }
        Resources res = context.getResources();
        boolean portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // 0.
        int id = res.getIdentifier(portrait ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
