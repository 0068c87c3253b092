package com.vivo.handoff.connectbase.util;

/**
 * Stand-in for the hand-off connect base's text helper: a builder that starts with the given text.
 */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    public static StringBuilder create(String start) {
        return new StringBuilder(start == null ? "" : start);
    }
}
