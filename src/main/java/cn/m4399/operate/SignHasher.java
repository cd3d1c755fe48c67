/*
 * Hashes text as UTF-8 with MD5 into 32 lower-case hex digits, and returns an empty string on any
 * exception.
 */
package cn.m4399.operate;

import java.security.MessageDigest;

/** The MD5 digest (lower-case hex) that signs the heartbeat's answers. */
public class SignHasher {
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a byte such as -1 into 255, which prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
