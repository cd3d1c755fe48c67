/*
 * Adds FLAG_KEEP_SCREEN_ON to the activity's window only when the activity is alive. Nothing in
 * this class clears the flag.
 */
package cn.m4399.operate.video.record.sus;

import android.app.Activity;
import android.view.WindowManager;

import cn.m4399.operate.support.ActivityChecker;

/** Readies the game's screen for a record: it must stay on while recording. */
class SuspensionSupport {
    static void prepare(Activity activity) {
        if (ActivityChecker.isAlive(activity)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
