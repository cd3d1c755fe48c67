/*
 * Wraps SharedPreferences so that every key, and every string value, is passed through DesUtil hex
 * encoding before storage. Instances come from forGame, bound to a file named after the config
 * key, or from openNamed. Writes collect on one lazily created editor and take effect only when
 * apply is called. The static helpers open a fresh game store on each call and apply at once, so
 * each one is a single read or write.
 */
package cn.m4399.operate;

import android.content.SharedPreferences;

import cn.m4399.operate.support.AppContextHolder;

import java.util.Set;

/**
 * Encrypted basic value storage.
 */
public class PrefsStore {
    /**
     * Set by the factory methods right after construction; every read goes straight to it.
     */
    private SharedPreferences prefs;

    /**
     * Created on the first write by getEditor and kept for the store's lifetime.
     */
    private SharedPreferences.Editor editor;

    private PrefsStore() {
    }

    /**
     * Reusing one editor lets several put calls be applied together. The field is never reset
     * after apply, so later writes join the same editor.
     */
    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public static PrefsStore forGame() {
        PrefsStore store = new PrefsStore();
        // For example, a config key "abc" gives the file "abc_pref". Mode 0 is
        // Context.MODE_PRIVATE.
        String name = AppContextHolder.config().key + "_pref";
        store.prefs = AppContextHolder.context().getSharedPreferences(name, 0);
        return store;
    }

    public static PrefsStore openNamed(String name) {
        PrefsStore store = new PrefsStore();
        store.prefs = AppContextHolder.context().getSharedPreferences(name, 0);
        return store;
    }

    /**
     * Used for string values as well as keys, which is why readString runs stored strings through
     * decodeValue.
     */
    static String encodeKey(String rawKey) {
        return DesUtil.encryptHex(rawKey);
    }

    static String decodeValue(String srcVal) {
        return DesUtil.decryptHex(srcVal);
    }

    /**
     * Each static helper builds a new store and applies at once. SharedPreferences.apply updates
     * memory immediately, so the getters see the write before it reaches disk.
     */
    public static void remove(String rawKey) {
        forGame().removeKey(rawKey).apply();
    }

    public static void putString(String rawKey, String rawValue) {
        forGame().putStringValue(rawKey, rawValue).apply();
    }

    public static String getString(String rawKey, String defValue) {
        return forGame().readString(rawKey, defValue);
    }

    public static void putBoolean(String rawKey, boolean value) {
        forGame().putBooleanValue(rawKey, value).apply();
    }

    public static boolean getBoolean(String rawKey, boolean defValue) {
        return forGame().readBoolean(rawKey, defValue);
    }

    public static void putInt(String rawKey, int value) {
        forGame().putIntValue(rawKey, value).apply();
    }

    public static int getInt(String rawKey, int defValue) {
        return forGame().readInt(rawKey, defValue);
    }

    public static void putFloat(String rawKey, float value) {
        forGame().putFloatValue(rawKey, value).apply();
    }

    public static float getFloat(String rawKey, float defValue) {
        return forGame().readFloat(rawKey, defValue);
    }
    // ------------------------------------------------------------------------------------------

    public PrefsStore putStringValue(String key, String value) {
        // A null value writes nothing, so it cannot clear a key; use removeKey for that. The value
        // goes through encodeKey to match decodeValue in readString.
        if (value != null) {
            getEditor().putString(encodeKey(key), encodeKey(value));
        }
        return this;
    }

    public PrefsStore putStringSetValue(String key, Set<String> values) {
        // Set members are stored as given. Only the key is encoded, and readStringSet returns the
        // members as stored.
        if (values != null) {
            getEditor().putStringSet(encodeKey(key), values);
        }
        return this;
    }

    public PrefsStore putBooleanValue(String key, boolean value) {
        // Non-string values keep their type and raw value; only the key is encoded.
        getEditor().putBoolean(encodeKey(key), value);
        return this;
    }

    public PrefsStore putIntValue(String key, int value) {
        getEditor().putInt(encodeKey(key), value);
        return this;
    }

    public PrefsStore putLongValue(String key, long value) {
        getEditor().putLong(encodeKey(key), value);
        return this;
    }

    public PrefsStore putFloatValue(String key, float value) {
        getEditor().putFloat(encodeKey(key), value);
        return this;
    }

    public boolean contains(String key) {
        return prefs.contains(encodeKey(key));
    }

    public String readString(String key, String defRawValue) {
        // Checks presence first, so a missing key returns the default raw value unchanged instead
        // of passing it through decodeValue.
        if (!prefs.contains(encodeKey(key))) {
            return defRawValue;
        }
        return decodeValue(prefs.getString(encodeKey(key), defRawValue));
    }

    public Set<String> readStringSet(String key, Set<String> defaultRawValues) {
        return prefs.getStringSet(encodeKey(key), defaultRawValues);
    }

    public boolean readBoolean(String key, boolean defRawValue) {
        // Reading a key with a different type than it was written with makes SharedPreferences
        // throw ClassCastException.
        return prefs.getBoolean(encodeKey(key), defRawValue);
    }

    public int readInt(String key, int defRawValue) {
        return prefs.getInt(encodeKey(key), defRawValue);
    }

    public long readLong(String key, long defRawValue) {
        return prefs.getLong(encodeKey(key), defRawValue);
    }

    public float readFloat(String key, float defRawValue) {
        return prefs.getFloat(encodeKey(key), defRawValue);
    }

    public PrefsStore clear() {
        // Once applied, this removes every entry in the file, including ones not written through
        // this class. SharedPreferences runs clear before any puts on the same editor, whatever
        // the call order.
        getEditor().clear();
        return this;
    }

    public PrefsStore removeKey(String key) {
        getEditor().remove(encodeKey(key));
        return this;
    }

    public void apply() {
        // Until this runs, puts, removals and clear on this store are not visible to reads.
        getEditor().apply();
    }
}
