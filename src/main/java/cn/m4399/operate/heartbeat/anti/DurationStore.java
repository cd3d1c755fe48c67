/*
 * Keeps one int of seconds per uid in a private SharedPreferences file, so playtime not yet
 * reported survives a restart until it is overwritten.
 */
package cn.m4399.operate.heartbeat.anti;

import android.content.Context;

import cn.m4399.operate.support.AppContextHolder;

/** The played seconds not yet reported, kept per uid until the server has them. */
class DurationStore {
    private static final String NAME = "m4399_ope_heartbeat_duration";

    static int read(String uid) {
        // A uid never written reads as 0.
        return AppContextHolder.context().getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(uid, 0);
    }

    static void write(String uid, int seconds) {
        // apply() changes the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees the new value.
        AppContextHolder.context().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(uid, seconds).apply();
    }
}
