/*
 * Null-tolerant membership test: a null array or null entries never match, and a null item is
 * never found.
 */
package com.zeus.core.impl.utils;

public class StringUtils {

    public static boolean contain(String[] items, String item) {
        if (items != null) {
            for (String s : items) {
                if (s != null && s.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }
}
