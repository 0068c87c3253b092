/*
 * Forwards each LinkLogger level to the matching android.util.Log method with the same tag,
 * message and throwable, with no filtering or formatting added.
 */
package com.vivo.vsync.sdk.util;

import android.util.Log;

import com.vivo.vsync.sdk.ILogger;

/** LinkLogger's default output: the Android log. */
public class DefaultLogger implements ILogger {
    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
