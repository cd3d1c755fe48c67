/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using a fixed key and IV,
 * and carries the ciphertext as uppercase hex. encryptHex takes the text's default-charset bytes,
 * ciphers them and hex-encodes the result. decryptHex runs the same steps in reverse order. Both
 * share cipher(), which builds a fresh key and Cipher on every call.
 */
package cn.m4399.operate;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {
    private static final String KEY = "YOUR_DES_KEY"; // 密钥
    private static final String IV = "12345678"; // 向量


    public static String decryptHex(String target) {
        return new String(cipher(Cipher.DECRYPT_MODE, hexToBytes(target.getBytes())));
    }

    public static String encryptHex(String target) {
        return bytesToHex(cipher(Cipher.ENCRYPT_MODE, target.getBytes()));
    }

    /**
     * Any exception is printed and the input bytes are returned unchanged.
     */
    private static byte[] cipher(int mode, byte[] target) {
        try {
            DESKeySpec dks = new DESKeySpec(KEY.getBytes());
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            cipher.init(mode, securekey, iv);
            return cipher.doFinal(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }

    /**
     * Decodes ASCII hex two characters at a time. An odd length throws, and a pair that is not hex
     * is printed and leaves that byte at 0.
     */
    private static byte[] hexToBytes(final byte[] src) {
        if (src.length % 2 != 0) {
            throw new IllegalArgumentException();
        }

        int size = src.length / 2;
        final byte[] bytes = new byte[size];
        for (int i = 0; i < src.length; i += 2) {
            String subStr = new String(src, i, 2);
            try {
                bytes[i / 2] = (byte) Integer.parseInt(subStr, 16);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        int len = bytes != null ? bytes.length : 0;

        for (int i = 0; i < len; i++) {
            // Masking with 0xFF stops sign extension, and single digits get a leading zero: byte
            // -1 gives "FF" and byte 10 gives "0A".
            String subStr = Integer.toHexString(0xFF & bytes[i]);
            if (subStr.length() == 1) {
                sb.append('0');
            }
            sb.append(subStr);
        }

        return sb.toString().toUpperCase(Locale.US);
    }
}
