/*
 * Debug-gated wrappers around android.util.Log; every method checks isDebug first, so nothing
 * prints once setDebug(false) is called.
 */
package com.almevia.jedidata.cn;

import android.util.Log;

public class LocalLogUtils {
    private static String TAG = "JDL_DBG";

    public static boolean isDebug = true;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void doLogger(String message) {
        if (isDebug) {
            Log.d(TAG, message);
        }
    }

    public static void doErrorLogger(String message) {
        if (isDebug) {
            Log.e(TAG, message);
        }
    }

    /**
     * The tag gets the source's simple class name as a suffix, e.g. JDL_DBG-JediLogCenter; source
     * must be non-null.
     */
    public static void doLogger(Object source, String message) {
        if (isDebug) {
            Log.d(TAG + "-" + source.getClass().getSimpleName(), message);
        }
    }

    public static void doErrorLogger(Object source, String message) {
        if (isDebug) {
            Log.e(TAG + "-" + source.getClass().getSimpleName(), message);
        }
    }

    public static void doWarningLogger(String message) {
        if (isDebug) {
            Log.w(TAG, message);
        }
    }

    public static void doWarningLogger(Object source, String message) {
        if (isDebug) {
            Log.w(TAG + "-" + source.getClass().getSimpleName(), message);
        }
    }
}
