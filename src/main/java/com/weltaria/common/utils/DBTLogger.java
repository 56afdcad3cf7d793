/*
 * Sends the library's debug and error logs to android.util.Log under the caller's tag.
 */
package com.weltaria.common.utils;

import android.util.Log;

public class DBTLogger {

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
