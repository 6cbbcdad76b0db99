/*
 * Writes debug text to logcat under one tag; a null message prints as "null".
 */
package com.naver.android.globaldict.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "globaldict";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
