/*
 * Static wrappers log every message under one tag at the matching Log level. Each message first
 * passes through format, which leaves messages without arguments untouched.
 */
package me.alvovia.library.tingzlibrary.utils;

import android.util.Log;

/**
 * The library's logger over android.util.Log. A message with arguments is a String.format
 * format; a message without arguments is logged as it is.
 */
public final class Ln {
    private static final String TAG = "tingzlibrary";

    private Ln() {
    }

    public static void v(String message, Object... args) {
        Log.v(TAG, format(message, args));
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void w(Throwable throwable, String message, Object... args) {
        Log.w(TAG, format(message, args), throwable);
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    private static String format(String message, Object... args) {
        // Skipping String.format when there are no arguments keeps a literal '%' in a plain
        // message from throwing; with arguments, a format that does not match them throws
        // IllegalFormatException.
        return args.length == 0 ? message : String.format(message, args);
    }
}
