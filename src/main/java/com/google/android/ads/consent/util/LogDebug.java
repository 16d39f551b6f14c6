/*
 * Static calls shaped like android.util.Log's level methods, so call sites keep their tags and
 * messages; the INSTANCE singleton carries no state.
 */
package com.google.android.ads.consent.util;

/** Logging helpers; all log levels are disabled and do nothing. */
public final class LogDebug {
    public static final LogDebug INSTANCE = new LogDebug();

    public static final void d(String TAG, String value) {
    }

    /**
     * This is the one helper with a body: it writes the exception's stack trace to standard error.
     */
    public static final void printStackTrace(Exception e) {
        e.printStackTrace();
    }

    public static final void v(String TAG, String value) {
    }

    public static final void w(String TAG, String value) {
    }

    public static final void e(String TAG, String value) {
    }

    public static final void e(String TAG, String value, Throwable throwable) {
    }

    public static final void i(String TAG, String value) {
    }
}
