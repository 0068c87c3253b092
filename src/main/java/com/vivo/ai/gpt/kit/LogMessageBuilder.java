/*
 * Collects log-line pieces in one StringBuilder. begin and of are the same factory, and a null
 * start becomes empty text. append returns the same builder, so calls chain until toString, and
 * StringBuilder writes a null part as "null".
 */
package com.vivo.ai.gpt.kit;

/**
 * Builds one log line from pieces: {@code LogMessageBuilder.begin("code:").append(code).toString()}.
 */
public final class LogMessageBuilder {
    private final StringBuilder builder;

    private LogMessageBuilder(String start) {
        builder = new StringBuilder(start == null ? "" : start);
    }

    public static LogMessageBuilder begin(String start) {
        return new LogMessageBuilder(start);
    }

    public static LogMessageBuilder of(String start) {
        return new LogMessageBuilder(start);
    }

    public LogMessageBuilder append(Object part) {
        builder.append(part);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
