/*
 * Tests whether a string parses as a number or is a boolean word. Each numeric check attempts the
 * parse and returns false on any exception, including for a null string.
 */
package com.zeus.remoteconfig.internal.util;

public class NumberUtils {

    public static boolean isFloat(String value) {
        try {
            // Accepts anything Float.parseFloat accepts, such as "1e3", "NaN" or "2f", not only
            // plain decimals.
            Float.parseFloat(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLong(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any integer passes as well: "5" is both decimal and integer.
     */
    public static boolean isDecimal(String value) {
        return isFloat(value);
    }

    public static boolean isInteger(String value) {
        return isLong(value);
    }

    public static boolean isBoolean(String value) {
        // Case-insensitive, so "TRUE" passes; null fails.
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }
}
