/*
 * Deletes the files in the app's external "special_shaped" directory.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.AppContextHolder;

import java.io.File;

/**
 * Clears what this run of the game left behind when the player quits: the startup ads' images,
 * which are fetched again on the next start.
 */
class ExitCleaner {
    static void clean() {
        // getExternalFilesDir can return null when external storage is unavailable, and listFiles
        // returns null for a missing directory. Either case ends the loop at once, and delete
        // failures are ignored.
        File dir = AppContextHolder.getContext().getExternalFilesDir(null);
        File[] files = dir == null ? null : new File(dir, "special_shaped").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}
