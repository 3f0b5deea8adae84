/*
 * Sends debug and error lines to the Android log under one shared tag; String.valueOf turns a null
 * message into the text "null" instead of failing.
 */
package com.quatenex.nuttywke.android.util;

import android.util.Log;

import com.quatenex.nuttywke.android.common.Constants;

/**
 * 日志
 */
public class LogUtils {

    private LogUtils() {
    }

    public static void debug(String msg) {
        Log.d(Constants.TAG, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        Log.e(Constants.TAG, String.valueOf(e.getMessage()), e);
    }

    public static void error(String msg, Throwable e) {
        Log.e(Constants.TAG, String.valueOf(msg), e);
    }
}
