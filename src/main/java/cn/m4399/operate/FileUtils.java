/*
 * Small path-based file helpers that report failure as false, or as an empty string when reading,
 * instead of throwing.
 */
package cn.m4399.operate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain file helpers by path: create, delete, read and write text.
 */
public class FileUtils {

    /**
     * Example: joinPath("a", "b", "c") gives "a/b/c" where the separator is "/". Doubled
     * separators are not collapsed.
     */
    public static String joinPath(String parent, String... names) {
        StringBuilder path = new StringBuilder(parent);
        for (String name : names) {
            path.append(File.separator).append(name);
        }
        return path.toString();
    }

    public static boolean canRead(String path) {
        return path != null && new File(path).canRead();
    }

    public static boolean deleteFilePath(String path) {
        File file = new File(path);
        // Returns true when the file is gone afterwards, including when it never existed. A
        // directory is removed only if it is empty, as File.delete requires.
        return !file.exists() || file.delete();
    }

    public static boolean ensureDir(String path) {
        File dir = new File(path);
        // Returns true if the directory exists or was created along with any missing parents. It
        // returns false if a plain file already holds the path.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean ensureDirPath(String path) {
        return ensureDir(path);
    }

    public static boolean makeDirs(File dir) {
        return ensureDir(dir.getPath());
    }

    /** Creates the file (and its directory) unless it is there. */
    public static boolean ensureFile(String path) {
        File file = new File(path);
        try {
            return file.isFile() || (ensureDir(file.getParent()) && file.createNewFile());
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean makeReadable(String path) {
        // Makes the file readable by everyone, not only the owner, because ownerOnly is false.
        return new File(path).setReadable(true, false);
    }

    /** The file's text, or "" when it cannot be read. */
    public static String readTextFromPath(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // All bytes are gathered first and decoded once as UTF-8, so a multi-byte character
            // split across two reads is not broken.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean writeTextToPath(String path, String text) {
        // Creates the file and its directory first. FileOutputStream then truncates any old
        // content.
        if (!ensureFile(path)) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
