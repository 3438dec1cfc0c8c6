package com.adclient.android.sdk.util;

import android.util.Log;

/**
 * The library's logging, over android.util.Log. A null Throwable logs the message alone.
 */
public final class AdClientLog {

    private AdClientLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
