package com.vivo.aisdk.exception;

/**
 * Stand-in for the AI SDK's PendingException.
 */
public class PendingException extends Exception {
    public PendingException() {
    }

    public PendingException(String message) {
        super(message);
    }
}
