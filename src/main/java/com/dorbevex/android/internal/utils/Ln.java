package com.dorbevex.android.internal.utils;

import android.util.Log;

/**
 * SDK logger over {@link Log}: debug logs are displayed only in verbose mode, warnings and errors always.
 */
public class Ln {

    private static boolean verbose = false;

    private Ln() {
    }

    /**
     * @param verbose if false the debug logs are not displayed, if true they are
     */
    public static void setVerbose(boolean verbose) {
        Ln.verbose = verbose;
    }

    public static void d(String tag, String message) {
        d(tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (verbose) {
            Log.d(tag, message, throwable);
        }
    }

    public static void w(String tag, String message) {
        w(tag, message, null);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void e(String tag, String message) {
        e(tag, message, null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
