/*
 * Finds the SDK's resources by name at run time with Resources.getIdentifier in the app's own
 * package. It then reads strings, drawables, colors, dimensions, styles and anims by the id found.
 * Every lookup goes through resolveId, and all reads use the application context from
 * AppContextHolder, so init must have run. A name that resolves to 0 only logs a warning. The
 * value readers then pass id 0 to Resources, which rejects it with NotFoundException. Most public
 * methods are aliases of a few core ones.
 */
package cn.m4399.operate.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * Looks up the SDK's resources by name in the app package.
 */
public class ResUtils {

    private static Context context() {
        return AppContextHolder.context();
    }

    public static Resources resources() {
        return context().getResources();
    }

    public static Resources getResources() {
        return resources();
    }

    /** The id of the resource of the given type and name; 0 when there is none. */
    public static int resolveId(String name, String type) {
        Context context = context();
        // The lookup is in the app's package, so the SDK's resources must be merged into the app
        // under these names.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // A dotted name that is not found gets a second try with its dots replaced by underscores,
        // e.g. share.title is retried as share_title.
        if (id == 0 && name.indexOf('.') >= 0) {
            id = context.getResources().getIdentifier(name.replace('.', '_'), type, context.getPackageName());
        }
        if (id == 0) {
            Logger.warn("resource not found: %s/%s", type, name);
        }
        return id;
    }

    // ids
    public static int id(String name) {
        return resolveId(name, "id");
    }

    public static int getId(String name) {
        return id(name);
    }

    public static int viewId(String name) {
        return id(name);
    }

    public static int getViewId(String name) {
        return id(name);
    }

    // strings
    public static int stringId(String name) {
        return resolveId(name, "string");
    }

    public static int getStringId(String name) {
        return stringId(name);
    }

    public static int stringResId(String name) {
        return stringId(name);
    }

    public static int getResId(String name) {
        return stringId(name);
    }

    public static String getString(int id) {
        // Throws Resources.NotFoundException for id 0, e.g. when getString(String) was given an
        // unknown name.
        return resources().getString(id);
    }

    public static String string(int id) {
        return getString(id);
    }

    public static String getString(String name) {
        return getString(stringId(name));
    }

    public static String string(String name) {
        return getString(name);
    }

    public static String findString(String name) {
        return getString(name);
    }

    public static String format(int id, Object... args) {
        // Uses the resource as the format pattern, with the current locale.
        return resources().getString(id, args);
    }

    public static String formatString(int id, Object... args) {
        return format(id, args);
    }

    public static String format(String pattern, Object... args) {
        // Uses the given text itself as the pattern, not a resource.
        return String.format(pattern, args);
    }

    /** The plain text of an HTML-marked string. */
    public static String text(String html) {
        // A null input stays null. Otherwise tags are dropped and entities are decoded, e.g. &amp;
        // becomes &.
        return html == null ? null : Html.fromHtml(html).toString();
    }

    public static String toText(String html) {
        return text(html);
    }

    public static String getText(String html) {
        return text(html);
    }

    public static String resolve(String html) {
        return text(html);
    }

    public static String escape(String text) {
        // Works the other way round, e.g. a < b becomes a &lt; b.
        return TextUtils.htmlEncode(text);
    }

    // layouts
    public static int layout(String name) {
        return resolveId(name, "layout");
    }

    public static int layoutId(String name) {
        return layout(name);
    }

    public static int getLayout(String name) {
        return layout(name);
    }

    public static int getLayoutId(String name) {
        return layout(name);
    }

    // drawables
    public static int drawable(String name) {
        return resolveId(name, "drawable");
    }

    public static int drawableId(String name) {
        return drawable(name);
    }

    public static int getDrawableId(String name) {
        return drawable(name);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(int id) {
        // This call takes no theme, so theme attributes inside the drawable are not resolved.
        return resources().getDrawable(id);
    }

    public static Drawable getDrawable(String name) {
        return getDrawable(drawable(name));
    }

    // colors
    public static int colorId(String name) {
        return resolveId(name, "color");
    }

    public static int getColorId(String name) {
        return colorId(name);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(int id) {
        // This call takes no theme and returns the packed ARGB value.
        return resources().getColor(id);
    }

    public static int color(int id) {
        return getColor(id);
    }

    public static int colorValue(int id) {
        return getColor(id);
    }

    public static int getColor(String name) {
        return getColor(colorId(name));
    }

    public static int color(String name) {
        return getColor(name);
    }

    // dimensions (in pixels)
    public static int dimenId(String name) {
        return resolveId(name, "dimen");
    }

    public static int dimenPx(int id) {
        // Rounds the dimension to whole pixels; a nonzero size never becomes 0.
        return resources().getDimensionPixelSize(id);
    }

    public static int dimen(String name) {
        return dimenPx(dimenId(name));
    }

    public static int getDimen(String name) {
        return dimen(name);
    }

    public static int getDimension(String name) {
        return dimen(name);
    }

    public static int dimension(String name) {
        return dimen(name);
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds the result, e.g. 10dp at density 2.75 is 27.5, plus
        // 0.5 gives 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources().getDisplayMetrics()) + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dip(float dp) {
        return dpToPx(dp);
    }

    /** Pixels to dp. */
    public static int px(float px) {
        // Divides by the density and rounds the same way, e.g. 100px at density 2.75 is 36.36,
        // giving 36.
        return (int) (px / resources().getDisplayMetrics().density + 0.5f);
    }

    public static int screenWidth() {
        // Gives pixels for the current orientation, so the value swaps with the height on
        // rotation.
        return resources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return resources().getDisplayMetrics().heightPixels;
    }

    // styles, anims, arrays
    public static int style(String name) {
        return resolveId(name, "style");
    }

    public static int styleId(String name) {
        return style(name);
    }

    public static int getStyle(String name) {
        return style(name);
    }

    public static int getStyleId(String name) {
        return style(name);
    }

    public static int anim(String name) {
        return resolveId(name, "anim");
    }

    public static int animId(String name) {
        return anim(name);
    }

    public static int getAnim(String name) {
        return anim(name);
    }

    public static int arrayId(String name) {
        // Only resolves the id; reading the array is up to the caller.
        return resolveId(name, "array");
    }
}
