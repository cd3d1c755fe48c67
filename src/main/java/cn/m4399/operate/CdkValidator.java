/*
 * Trims the text first: " abc123 " passes, while "abc12" and "abc-123" fail, and so does null.
 */
package cn.m4399.operate;

/**
 * Whether a text looks like a CD key: one run of letters and digits, at least 6 long.
 */
public class CdkValidator {

    public static boolean isValid(String text) {
        return text != null && text.trim().matches("[0-9A-Za-z]{6,}");
    }
}
