/*
 * Each level takes a tag and text, and the w and e levels also have a form that carries a
 * Throwable.
 */
package com.vivo.vsync.sdk;

/** Where LinkLogger writes. */
public interface ILogger {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable t);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable t);
}
