/*
 * Thin static wrappers over android.util.Log; saveExceptions logs at error level, under tag
 * "LogEx", with the stack trace.
 */
package com.belberen.blelibrary.log;

import android.util.Log;

public class LogEx {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void saveExceptions(Exception e) {
        Log.e("LogEx", "exception", e);
    }
}
