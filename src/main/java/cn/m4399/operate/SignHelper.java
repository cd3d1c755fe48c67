/*
 * Helpers for building a signature: join concatenates the parts, digest gives their MD5 bytes, and
 * encode URL-encodes text as UTF-8.
 */
package cn.m4399.operate;

import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Pieces of the order signature: the joined fields, their MD5, URL-encoded text.
 */
public class SignHelper {
    public static byte[] digest(StringBuilder text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            // A failure is rethrown unchecked, unlike SignHasher, which returns empty text.
            throw new IllegalStateException(e);
        }
    }

    public static String encode(String text) {
        try {
            // Null is encoded as an empty string, and spaces become "+", as URLEncoder does.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // append(Object) uses String.valueOf, so a null part adds the text "null".
            sb.append(part);
        }
        return sb.toString();
    }
}
