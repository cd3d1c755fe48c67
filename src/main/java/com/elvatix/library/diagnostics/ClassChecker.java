/*
 * Tells whether a class can be loaded; any Throwable, linkage errors included, counts as missing.
 */
package com.elvatix.library.diagnostics;

/**
 * 检查广告平台SDK的类是否存在
 */
public class ClassChecker {

    public static boolean isMissing(String className) {
        try {
            Class.forName(className);
            return false;
        } catch (Throwable e) {
            return true;
        }
    }
}
