/*
 * Unchecked exception carrying a message, a cause or both; as a RuntimeException it needs no
 * throws clause where it is raised.
 */
package com.android.notes.appwidgets.utils;

public class ReflectUtils$ReflectException extends RuntimeException {
    private static final long serialVersionUID = 858774075258496016L;

    public ReflectUtils$ReflectException(String detailMessage) {
        super(detailMessage);
    }

    public ReflectUtils$ReflectException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ReflectUtils$ReflectException(Throwable throwable) {
        super(throwable);
    }
}
