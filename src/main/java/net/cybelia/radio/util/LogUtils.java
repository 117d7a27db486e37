/*
 * Forwards info and debug messages to android.util.Log under the caller's tag, gated by one
 * compile-time switch.
 */
package net.cybelia.radio.util;

import android.util.Log;

/**
 * android.util.Log wrapper; DEBUG off silences the app's logs.
 */
public class LogUtils {

    private static final boolean DEBUG = true;

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }
}
