/*
 * Static and instance helpers over the app's default SharedPreferences, looked up through
 * AppContextHolder's context on every call. When no preferences object comes back, each method
 * returns the given default or false, or does nothing. Writes use apply, so later reads see the
 * value at once while the disk write happens in the background.
 */
package cn.m4399.operate;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.m4399.operate.support.AppContextHolder;

public class PrefsHelper {
    public static String getString(String key, String def) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            String value = prefs.getString(key, def);
            // An empty stored string also yields def, so a key written with putString(key, "")
            // reads back as the default.
            return TextUtils.isEmpty(value) ? def : value;
        }
        return def;
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static void putInt(String key, int value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static int getInt(String key, int def) {
        SharedPreferences prefs = getPreferences();
        return prefs != null ? prefs.getInt(key, def) : def;
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        // Reads the same default preferences directly rather than through getPreferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        return prefs != null ? prefs.getBoolean(key, def) : def;
    }

    public void remove(String key) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
    }

    public boolean contains(String key) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            return prefs.contains(key);
        }
        return false;
    }

    public void clear() {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }
}
