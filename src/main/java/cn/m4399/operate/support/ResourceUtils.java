/*
 * Forwards string lookups and formatting to ResUtils, and checks whether an id names a resource in
 * the app's resources.
 */
package cn.m4399.operate.support;

import android.content.res.Resources;

/**
 * Another name for {@link ResUtils} used by some files.
 */
public class ResourceUtils {
    public static int stringId(String name) {
        return ResUtils.stringId(name);
    }

    public static String getString(int id) {
        return ResUtils.getString(id);
    }

    public static String format(int id, Object... args) {
        return ResUtils.format(id, args);
    }

    /** The id itself when the app has such a resource, else 0. */
    public static int resolveId(int id) {
        // getResourceName throws NotFoundException for an id with no resource, so 0 or an unknown
        // id comes back as 0.
        try {
            ResUtils.resources().getResourceName(id);
            return id;
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }
}
