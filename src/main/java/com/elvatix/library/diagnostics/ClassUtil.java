/*
 * Another name for ClassChecker.isMissing, giving the same result.
 */
package com.elvatix.library.diagnostics;

public class ClassUtil {

    public static boolean isClassMissing(String className) {
        return ClassChecker.isMissing(className);
    }
}
