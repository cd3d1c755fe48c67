/*
 * Builds ad error strings; the named helpers at the end only delegate to the format overloads.
 */
package com.elvatix.adunion.error;

/**
 * 广告错误信息
 */
public class AdErrorFormatter {

    public static String format(String adType, String message) {
        return adType + " ad load failed: " + message;
    }

    /**
     * For example, ("Banner", 20, "x") gives "Banner ad load failed: code = 20, message = x".
     */
    public static String format(String adType, int code, String message) {
        return adType + " ad load failed: code = " + code + ", message = " + message;
    }

    public static String format(String className) {
        return "can not find the class: " + className;
    }

    /**
     * Seconds are printed as given, so 30 gives "ad is cooling down, retry after 30s".
     */
    public static String format(long coolingTime) {
        return "ad is cooling down, retry after " + coolingTime + "s";
    }

    public static String formatMessage(String adType, String message) {
        return format(adType, message);
    }

    public static String formatError(String adType, int code, String message) {
        return format(adType, code, message);
    }

    public static String classNotFound(String className) {
        return format(className);
    }
}
