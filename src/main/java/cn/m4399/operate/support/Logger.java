/*
 * Static front to Android logging. Every level method ends in print, which formats the message and
 * writes it at that level under one tag, and dump splits long text. Many method names are aliases
 * for the same levels.
 */
package cn.m4399.operate.support;

import android.util.Log;

/**
 * Log output of the SDK under one tag; a message with arguments is a String.format pattern.
 */
public class Logger {
    private static final String TAG = "m4399.operate";
    private static final int CHUNK = 3000;

    public static boolean isEnabled() {
        // Only reports whether DEBUG is loggable for the tag; the print methods do not consult it.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(Object msg, Object... args) {
        print(Log.DEBUG, msg, args);
    }

    public static void verbose(Object msg, Object... args) {
        print(Log.VERBOSE, msg, args);
    }

    public static void trace(Object msg, Object... args) {
        verbose(msg, args);
    }

    public static void detail(Object msg, Object... args) {
        verbose(msg, args);
    }

    public static void debug(Object msg, Object... args) {
        log(msg, args);
    }

    public static void info(Object msg, Object... args) {
        print(Log.INFO, msg, args);
    }

    public static void warn(Object msg, Object... args) {
        print(Log.WARN, msg, args);
    }

    public static void w(Object msg, Object... args) {
        warn(msg, args);
    }

    public static void error(Object msg, Object... args) {
        print(Log.ERROR, msg, args);
    }

    public static void e(Object msg, Object... args) {
        error(msg, args);
    }

    /** Writes a long text in pieces, as logcat cuts long lines. */
    public static void dump(String text) {
        if (text == null) {
            return;
        }
        // Each piece is at most 3000 chars, e.g. 7000 chars go out as pieces of 3000, 3000 and
        // 1000.
        for (int i = 0; i < text.length(); i += CHUNK) {
            Log.d(TAG, text.substring(i, Math.min(text.length(), i + CHUNK)));
        }
    }

    private static void print(int level, Object msg, Object... args) {
        String text;
        // A Throwable prints its stack trace and ignores any args.
        if (msg instanceof Throwable) {
            text = Log.getStackTraceString((Throwable) msg);
        } else if (args == null || args.length == 0) {
            // With no args nothing is formatted, so a literal % in the message is printed as it
            // is.
            text = String.valueOf(msg);
        } else {
            try {
                text = String.format(String.valueOf(msg), args);
            } catch (RuntimeException e) {
                // A pattern that does not fit its args, e.g. "n=%d" with "x", is logged as "n=%d
                // [x]" instead of throwing.
                text = msg + " " + java.util.Arrays.toString(args);
            }
        }
        Log.println(level, TAG, text);
    }
}
