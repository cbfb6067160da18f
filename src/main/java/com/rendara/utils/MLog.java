/*
 * Forwards debug and error messages to android.util.Log under the caller's tag.
 */
package com.rendara.utils;

import android.util.Log;

/**
 * Log helper.
 */
public class MLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
