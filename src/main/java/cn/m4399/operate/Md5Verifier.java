/*
 * Verifies a file by hashing it and comparing the result with an expected MD5 string.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.io.File;

/**
 * Checks a file on disk against the md5 the server gave for it.
 */
public class Md5Verifier {
    public static boolean matches(String path, String md5) {
        File file = new File(path);
        // The empty-md5 test runs before hashing, so a missing md5 never reads the file. An
        // unreadable file hashes to "" and never matches. The comparison ignores case because the
        // computed digest is lowercase.
        return file.isFile() && !TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(Md5Utils.md5(file));
    }
}
