/*
 * Wraps a StringBuilder so a log text can be built with chained appends.
 */
package com.vivo.handoff.appsdk.util;

/** Builds a text piece by piece: LogTextBuilder.create("a").append(1).toString(). */
public final class LogTextBuilder {
    private final StringBuilder mBuilder;

    private LogTextBuilder(String start) {
        // A null start becomes an empty text, not the word null.
        mBuilder = new StringBuilder(start == null ? "" : start);
    }

    public static LogTextBuilder create(String start) {
        return new LogTextBuilder(start);
    }

    public LogTextBuilder append(Object part) {
        // A null part is written as the text null, as StringBuilder.append(Object) does.
        mBuilder.append(part);
        return this;
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
