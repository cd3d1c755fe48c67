/*
 * Turns platform id strings into lowercase platform names.
 */
package com.elvatix.adunion.core.platform;

import com.elvatix.adunion.core.constants.Platforms;

public class AdPlatformUtil {

    public static String getPlatformName(String platformId) {
        if (Platforms.GDT.equals(platformId)) {
            return "gdt";
        } else if (Platforms.TOUTIAO.equals(platformId)) {
            return "toutiao";
        } else if (Platforms.KUAISHOU.equals(platformId)) {
            return "kuaishou";
        } else if (Platforms.BAIDU.equals(platformId)) {
            return "baidu";
        }
        // Unknown ids stay visible: "9" gives "unknown(9)" and null gives "unknown(null)".
        return "unknown(" + platformId + ")";
    }
}
