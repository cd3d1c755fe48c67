/*
 * Keeps crash records across runs as one JSON array under a single key of a private preferences
 * file; init must run before any other call, since every method uses mPrefs. Each change reads the
 * whole list, edits it in memory and writes it all back, and the synchronized methods keep a save
 * and a remove from overwriting each other's result.
 */
package com.zeus.core.impl.errorstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.zeus.core.impl.errorentity.ErrorRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Crash records kept across runs (a private preferences file, one JSON list).
 */
public class ErrorStore {
    private static final String KEY = "errors";
    private static final ErrorStore INSTANCE = new ErrorStore();
    private SharedPreferences mPrefs;

    public static ErrorStore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mPrefs = context.getSharedPreferences("zeus_errors", Context.MODE_PRIVATE);
    }

    public synchronized List<ErrorRecord> getErrors() {
        String text = mPrefs.getString(KEY, null);
        // A missing key gives a new empty list, so save can always add to the result.
        return text == null ? new ArrayList<ErrorRecord>() : JSON.parseArray(text, ErrorRecord.class);
    }

    private void put(List<ErrorRecord> errors) {
        // commit writes synchronously, so the change is stored by the time save or remove returns.
        mPrefs.edit().putString(KEY, JSON.toJSONString(errors)).commit();
    }

    public synchronized void save(ErrorRecord error) {
        List<ErrorRecord> errors = getErrors();
        errors.add(error);
        put(errors);
    }

    /**
     * Removes the given records (matched by time and text); records saved since stay.
     */
    public synchronized void remove(List<ErrorRecord> sent) {
        List<ErrorRecord> errors = getErrors();
        for (ErrorRecord s : sent) {
            for (int i = errors.size() - 1; i >= 0; i--) {
                ErrorRecord e = errors.get(i);
                // String.valueOf turns a null info into "null", so records without text still
                // match; each sent record removes at most one stored copy, searched from the end
                // of the list.
                if (e.getTimestamp() == s.getTimestamp() && String.valueOf(e.getInfo()).equals(String.valueOf(s.getInfo()))) {
                    errors.remove(i);
                    break;
                }
            }
        }
        put(errors);
    }

    public synchronized void clear() {
        mPrefs.edit().remove(KEY).commit();
    }
}
