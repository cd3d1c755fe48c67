/*
 * Returns the pixels to keep clear at the top: the notch height, plus the system status bar height
 * when asked.
 */
package cn.m4399.operate.component;

import android.app.Activity;

import cn.m4399.operate.NotchCompat;

/**
 * Room to keep clear at the top of the screen: the notch, and the status bar when asked.
 */
public class DisplayHelper {
    public static int insetOffset(boolean withStatusBar, Activity activity) {
        int offset = NotchCompat.getNotchHeight();
        if (withStatusBar) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // A missing resource gives id 0 and adds nothing; for example, an 80 px notch with a
            // 63 px bar gives 143.
            offset += id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        }
        return offset;
    }
}
