/*
 * Forwards to ActivityChecker.isValid with the same activity and returns its answer unchanged.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;

import cn.m4399.operate.support.ActivityChecker;

/**
 * Another name for {@link ActivityChecker#isValid(Activity)}.
 */
public class ActivityValidator {
    public static boolean isValid(Activity activity) {
        return ActivityChecker.isValid(activity);
    }
}
