/*
 * Derives the user centre's landscape mode as the inverse of the config's portrait setting.
 */
package cn.m4399.operate.extension.index;

import cn.m4399.operate.OperateCenter;

public class IndexHelper {
    /** Whether the game, and so the user centre, runs in landscape. */
    public static boolean isLandscape() {
        return !OperateCenter.getInstance().getConfig().isPortrait();
    }
}
