/*
 * Holds the entry names used to look up an AES key and IV.
 */
package cn.m4399.operate;

public class CryptoKeys {
    public static final class AesKeys {
        // Names of the AES key and IV entries.
        public static String aesKeyName = "aes_key";
        public static String aesIvName = "aes_iv";
    }
}
