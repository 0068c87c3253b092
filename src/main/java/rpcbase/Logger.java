/*
 * Thin wrappers over android.util.Log that put every message of the device RPC SDK under one fixed
 * tag; only error also takes a throwable.
 */
package rpcbase;

import android.util.Log;

/**
 * Log of the device RPC SDK, under one tag.
 */
public final class Logger {
    private static final String TAG = "DeviceRpcSdk";

    private Logger() {
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
