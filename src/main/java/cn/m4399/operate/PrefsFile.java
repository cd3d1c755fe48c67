/*
 * Wraps one named private SharedPreferences file. Reads go straight to the file. put collects
 * values in a single editor, created on the first put, and commit writes them.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.support.AppContextHolder;

/**
 * A plain named preferences file: reads at once, writes are kept until commit.
 */
public class PrefsFile {
    private final SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    private PrefsFile(String name) {
        mPrefs = AppContextHolder.context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PrefsFile of(String name) {
        return new PrefsFile(name);
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public PrefsFile put(String key, String value) {
        if (mEditor == null) {
            mEditor = mPrefs.edit();
        }
        // Values put here are not seen by getString until commit runs.
        mEditor.putString(key, value);
        return this;
    }

    public boolean commit() {
        // With nothing put, nothing is written and the result is true. The editor is kept after
        // commit, so later puts reuse it.
        return mEditor == null || mEditor.commit();
    }
}
