/*
 * Writes SDK messages to Android's log under the single DorvatroAds tag, at info, warning or error
 * level, with or without a throwable.
 */
package com.dorvatro.ads;

import android.util.Log;

/**
 * The SDK's log.
 */
final class AdLog {

    static final String TAG = "DorvatroAds";

    private AdLog() {
    }

    static void info(String message) {
        // String.valueOf makes a null message log as "null".
        Log.i(TAG, String.valueOf(message));
    }

    static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    static void warn(String message, Throwable cause) {
        Log.w(TAG, String.valueOf(message), cause);
    }

    static void warnWithThrowable(String message, Throwable cause) {
        warn(message, cause);
    }

    static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /** Logs the cause's message only, without its stack trace. */
    static void errorSilent(String message, Throwable cause) {
        // A null cause logs as "message: null".
        Log.e(TAG, message + ": " + (cause == null ? null : cause.getMessage()));
    }

    static void errorWithThrowable(String message, Throwable cause) {
        Log.e(TAG, String.valueOf(message), cause);
    }
}
