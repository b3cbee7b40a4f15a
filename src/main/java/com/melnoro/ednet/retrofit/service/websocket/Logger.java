package com.melnoro.ednet.retrofit.service.websocket;

import android.util.Log;

/**
 * Log of the websocket classes, under one tag.
 */
public class Logger {
    public static final String TAG = "WebSocket";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
