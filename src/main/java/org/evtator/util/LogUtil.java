package org.evtator.util;

import android.util.Log;

/**
 * Log helpers used by the dictionary and the keyboard.
 */
public final class LogUtil {

    /**
     * Tag and message are passed to Log unchanged.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
