/*
 * Reads an asset or stream into UTF-8 text, always closing the stream through close, which
 * swallows close errors so cleanup cannot hide the read's result.
 */
package com.zeus.core.impl.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;

public class IoUtils {

    /**
     * Null is allowed, and failures while closing are ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The whole stream as UTF-8 text; the stream is closed.
     */
    public static String readText(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Bytes gather in memory until the read loop ends, so the whole content must fit
            // there.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            close(in);
        }
    }

    /**
     * An asset file as text, or null when it is missing.
     */
    public static String readAsset(Context context, String name) {
        try {
            return readText(context.getAssets().open(name));
        } catch (Exception e) {
            // Any failure, not only a missing file, gives null.
            return null;
        }
    }
}
