/*
 * Exposes Md5Utils.md5 under another name and adds no logic of its own.
 */
package cn.m4399.operate;

public class HashUtils {
    /** The MD5 of the text as hex. */
    public static String digest(String text) {
        return Md5Utils.md5(text);
    }
}
