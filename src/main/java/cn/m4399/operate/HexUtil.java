/*
 * Turns bytes into lower-case hex text.
 */
package cn.m4399.operate;

public class HexUtil {
    /** Lower-case hex text of the bytes, two characters a byte. */
    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // The mask makes the byte unsigned, so -1 becomes 255 and prints as "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
