/*
 * Writes error messages to Android's log under one fixed tag.
 */
package com.prilelor.terminal.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "terminal";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
