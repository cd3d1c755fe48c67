/*
 * Passes a string-array membership test through to the core StringUtils.
 */
package com.zeus.sdk.tools;

import com.zeus.core.impl.utils.StringUtils;

public class SdkTools {

    public static boolean contain(String[] items, String item) {
        return StringUtils.contain(items, item);
    }
}
