package com.rendara.utils;

import android.content.Context;

/**
 * Stand-in for the user-info store of the device types 17177172 and 17177173 (a vendor device
 * that is not here): it reads and writes nothing.
 */
public class CYUtil {

    public static void in(Context context) {
    }

    public static void nsG() {
    }

    public static boolean out(Context context) {
        return false;
    }
}
