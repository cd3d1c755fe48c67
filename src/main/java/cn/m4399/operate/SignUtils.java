/*
 * Signs text by passing it to Md5Utils.md5 and returning that result unchanged.
 */
package cn.m4399.operate;

public class SignUtils {
    public static String sign(String text) {
        return Md5Utils.md5(text);
    }
}
